package app.lesson.coroutines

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
import usersettings.LessonIntroType
import app.stream.StreamSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Implementations emit StreakAction values. SubscribeToActionsCoroutine turns these into dialogs,
 * navigation, notifications and finishing the activity.
 */
interface LessonSharedViewModel:
    BaseView,
    StreamSource,
    MviViewModel<StreakAction> {
    fun observeCanContinue(): StateFlow<Boolean>

    /** The intro of a kind of lesson was seen: it is not shown again. */
    fun onLessonIntroFinished(lessonIntro: LessonIntroType)
    fun showExitConfirmation()
    fun showLessonCompleted()
    fun observeIsFavourite(): StateFlow<Boolean>
    fun observeIsAudioOn(): StateFlow<Boolean>
    fun observeStartTime(): Flow<Long>
    /**
     * Null is accepted here, as it is for setCurrentLessonId.
     */
    fun setReviewTimestamp(stamp: Long?)
    fun observeLessonProgress(): StateFlow<LessonProgressState>
    fun updateExerciseResult(
        id: Long,
        correct: Boolean
    )
    fun observeIsPaused(): StateFlow<Boolean>
    /** A screen with a HUD: whether its footer takes the alternative messages. */
    fun observeIsAlternative(): StateFlow<Boolean>
    /** A screen with a HUD: its loading button shows while the lesson can go on. */
    fun observeIsButtonVisible(): StateFlow<Boolean>
    /** A screen with a HUD's loading button: on to the next exercise. */
    fun onLoadingButtonClick()
    fun finishLesson()
    fun onChoiceSelected(choice: Choice)
    fun observeLessonState(): StateFlow<LessonState>
    fun updateProgress(progress: LessonProgressState)
    fun setExpressionsFavouriteState(state: FlashCardsPagerViewModelImpl.ExpressionsFavouriteState)
    fun observeRemainingTime(): StateFlow<Long>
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
    fun observeEvents(): SharedFlow<Long>
    fun observeIsLoading(): StateFlow<Boolean>
    fun skipExercise()
    fun observeDialogs(): StateFlow<ExerciseResult<AudioInfo?>?>
    fun onBackClicked()
    fun observeIsOffline(): StateFlow<Boolean>
    fun onStop()
    fun showChoiceDialog(type: ChoiceType)
    fun observeExercises(): StateFlow<List<ExerciseItem>?>
    fun observeLessonType(): StateFlow<LessonType?>
    fun onNextClicked()
    /**
     * The id here is an Int, while the other exercise ids in this interface are Long.
     */
    fun saveSelectedAnswers(
        id: Int,
        keys: Set<String>
    )
    fun pauseLesson()
    /** A timed exercise's time, null while none runs. */
    fun observeTimer(): StateFlow<Long?>
    fun showHint()
    fun retryExercise()
    fun onAudioToggle()
    /** The HUD's learning timer was tapped: the shop, where more learning time is bought. */
    fun onTimerClicked()
    /** The exercise screen's menu button: the lesson menu sheet. */
    fun openLessonMenu()
    /** The toolbar's report item: the lesson is reported as faulty. */
    fun reportLesson()
}
