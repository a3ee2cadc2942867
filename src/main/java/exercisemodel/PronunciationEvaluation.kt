package exercisemodel

import audio.AudioInfo

/** The backend's evaluation of a spoken answer; a right one earns the trophy ([AudioInfo.hasTrophy]). */
typealias PronunciationEvaluation = AudioInfo
