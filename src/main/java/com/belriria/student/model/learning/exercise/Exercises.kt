package com.belriria.student.model.learning.exercise

import com.belriria.student.feature.dashboard.learning.exercise.fill_the_gap.model.YouTubeVideo
import exercise.answer.PotentialAnswer
import model.ExerciseType

/** Pick the one right answer to a question (BriviRia). */
data class BriviRiaExercise(
    override val id: Long,
    override val sessionId: String,
    override val type: ExerciseType,
    val question: String,
    val potentialAnswers: List<PotentialAnswer>,
    val audio: Audio? = null,
) : Exercise

/** Tap, for each question, the place on the picture it names (CalroRel). */
data class CalroRelExercise(
    override val id: Long,
    override val sessionId: String,
    override val type: ExerciseType,
    val imageUrl: String,
    val questions: List<PotentialAnswer>,
) : Exercise

/** Watch a clip, then pick the right answer (ElviRen). */
data class ElviRenExercise(
    override val id: Long,
    override val sessionId: String,
    override val type: ExerciseType,
    val question: String,
    val video: YouTubeVideo,
    val potentialAnswers: List<PotentialAnswer>,
) : Exercise

/** Build a word from letters: the cells given keep their text, the blank ones (text null) take letters (ZalroVo). */
data class ZalroVoExercise(
    override val id: Long,
    override val sessionId: String,
    override val type: ExerciseType,
    val potentialAnswers: List<PotentialAnswer>,
    val solvingFieldItems: List<SolvingFieldItem>,
) : Exercise {
    data class SolvingFieldItem(val text: String?)
}

/** Match each fixed item with one of the answers. */
data class MatchThePairsExercise(
    override val id: Long,
    override val sessionId: String,
    override val type: ExerciseType,
    val fixExerciseItems: List<PotentialAnswer>,
    val potentialAnswers: List<PotentialAnswer>,
    val instructions: String? = null,
) : Exercise

/** A picture of an exercise or expression. */
data class Image(val url: String)

/** Put the words in order. */
data class DragAndDropExercise(
    override val id: Long,
    override val sessionId: String,
    override val type: ExerciseType,
    val potentialAnswers: List<exercise.SourceItem>,
    val audio: Audio? = null,
) : Exercise

/** Pick the caption of the expression's picture (the translate kind plays the expression first). */
data class ImageDescriptorExercise(
    override val id: Long,
    override val sessionId: String,
    override val type: ExerciseType,
    val instructions: String,
    val expression: com.belriria.student.model.learning.expression.Expression,
    val potentialAnswers: List<PotentialAnswer>,
) : Exercise

/** A text with gaps, each marked "___" in the source text (gapmodel.BlanksModel), maybe with a clip. */
interface BaseFillTheGapExercise : Exercise {
    val sourceText: String
    val audio: Audio?
}

/** Type the missing words; the source text marks each gap with "___" (gapmodel.BlanksModel). */
data class BlanksExercise(
    override val id: Long,
    override val sessionId: String,
    override val type: ExerciseType,
    override val sourceText: String,
    val targetLanguage: com.belriria.student.model.core.TargetLanguage,
    override val audio: Audio? = null,
) : BaseFillTheGapExercise

/** Fill the gaps with the answer cards (each used once); a video plays above the text where there is one. */
data class FillTheGapExercise(
    override val id: Long,
    override val sessionId: String,
    override val type: ExerciseType,
    override val sourceText: String,
    val potentialAnswers: List<PotentialAnswer>,
    val instructions: String? = null,
    override val audio: Audio? = null,
    val video: YouTubeVideo? = null,
) : BaseFillTheGapExercise

/** Say the expression: the recognised speech is evaluated against it. */
data class PronunciationExercise(
    override val id: Long,
    override val sessionId: String,
    override val type: ExerciseType,
    val expression: com.belriria.student.model.learning.expression.Expression,
    val targetLanguage: com.belriria.student.model.core.TargetLanguage? = null,
    val instructions: String? = null,
) : Exercise
