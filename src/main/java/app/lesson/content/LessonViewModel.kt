package app.lesson.content

import com.belriria.student.model.learning.lesson.LessonContent
import kotlinx.coroutines.flow.StateFlow

/**
 * The view model of an audio or video lesson's content (LessonContentBinding): the content with its
 * instruction, whether it is an audio or a video, the sticky frame's and the motion layout's visibility,
 * and the back, next and action buttons.
 */
interface LessonViewModel {
    fun observeStickyVisible(): StateFlow<Boolean?>
    fun observeContentType(): StateFlow<ContentType?>
    fun observeLessonContent(): StateFlow<LessonContent?>
    fun observeMotionVisible(): StateFlow<Boolean?>
    fun onActionClicked()
    fun onBackClicked()
    fun onNextClicked()
}
