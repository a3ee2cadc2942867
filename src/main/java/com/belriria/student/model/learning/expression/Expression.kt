package com.belriria.student.model.learning.expression

import android.os.Parcelable
import com.belriria.student.model.learning.exercise.Audio
import com.belriria.student.feature.speech_recognition.SrMode
import kotlinx.parcelize.Parcelize

/**
 * An expression of the course: its text, translation and recording, and whether the user starred it;
 * some have a short recording (pronunciation), a picture and a speech recognition engine.
 */
@Parcelize
data class Expression(
    val id: Long,
    val expression: String,
    val translation: String,
    val audio: Audio,
    val isFavourite: Boolean = false,
    val shortAudio: Audio? = null,
    val imageUrl: String? = null,
    /** The engine to recognise it with; null: the default one. */
    val srMode: SrMode? = null,
) : Parcelable
