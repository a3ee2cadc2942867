package app.lesson.coroutines

import Kd.f0_2
import Kd.k0_2
import Kd.v0_2
import audio.AudioInfo
import auth.state.ExerciseResult
import base.BaseView
import com.belriria.student.feature.choice_dialog.Choice
import com.belriria.student.feature.choice_dialog.ChoiceType
import com.belriria.student.feature.dashboard.learning.flash_card.FlashCardsPagerViewModelImpl
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import com.belriria.student.model.core.LessonType
import com.belriria.student.model.learning.expression.Expression
import com.belriria.student.model.learning.lesson.LessonState
import exercises.ExerciseItem
import lessondata.LessonProgressState
import mvi.MviViewModel
import app.stream.StreamSource

/**
 * Implementations emit StreakAction values. SubscribeToActionsCoroutine turns these into dialogs,
 * navigation, notifications and finishing the activity.
 */
interface LessonSharedViewModel:
    BaseView,
    StreamSource,
    MviViewModel<StreakAction> {
    fun observeCanContinue(): v0_2<Boolean>
    fun showExitConfirmation()
    fun showLessonCompleted()
    fun observeIsFavourite(): v0_2<Boolean>
    fun observeIsAudioOn(): v0_2<Boolean>
    fun observeStartTime(): f0_2<Long>
    /**
     * Null is accepted here, as it is for setCurrentLessonId.
     */
    fun setReviewTimestamp(stamp: Long?)
    fun observeLessonProgress(): v0_2<LessonProgressState>
    fun updateExerciseResult(
        id: Long,
        correct: Boolean
    )
    fun observeIsPaused(): v0_2<Boolean>
    fun finishLesson()
    fun onChoiceSelected(choice: Choice)
    fun observeLessonState(): v0_2<LessonState>
    fun updateProgress(progress: LessonProgressState)
    fun setExpressionsFavouriteState(state: FlashCardsPagerViewModelImpl.ExpressionsFavouriteState)
    fun observeRemainingTime(): v0_2<Long>
    /**
     * The result type allows a null AudioInfo.
     */
    fun showDialog(errorResult: ExerciseResult<out AudioInfo?>)
    fun refreshLesson()
    fun setCurrentLessonId(id: Long?)
    fun loadLesson(arguments: LessonArguments)
    fun startNextExercise()
    fun playExpressionAudio(expression: Expression)
    /**
     * Suspends, so it must be called from a coroutine. The result is nullable, so callers must
     * handle an id with no matching exercise.
     */
    suspend fun getExerciseById(id: Long): ExerciseItem?
    fun observeEvents(): k0_2<Long>
    fun observeIsLoading(): v0_2<Boolean>
    fun skipExercise()
    fun observeDialogs(): v0_2<ExerciseResult<AudioInfo?>?>
    fun onBackClicked()
    fun observeIsOffline(): v0_2<Boolean>
    fun onStop()
    fun showChoiceDialog(type: ChoiceType)
    fun observeExercises(): v0_2<List<ExerciseItem>?>
    fun observeLessonType(): v0_2<LessonType?>
    fun onNextClicked()
    /**
     * The id here is an Int, while the other exercise ids in this interface are Long.
     */
    fun saveSelectedAnswers(
        id: Int,
        keys: Set<String>
    )
    fun pauseLesson()
    fun observeTimer(): v0_2<Long>
    fun showHint()
    fun retryExercise()
    fun onAudioToggle()
}
