package app.practice.view

import app.filter.LessonFilter
import app.score.MatchScoreListener
import app.speech.SpeechRecognizerAdapter
import app.elviren.AnswerItem
import com.belriria.student.model.core.TargetLanguage
import kotlinx.coroutines.flow.StateFlow

/**
 * As a MatchScoreListener, every implementation also receives match score callbacks.
 */
interface SearchLessonsView : MatchScoreListener {
    fun getNavigator(): SpeechRecognizerAdapter
    /**
     * oldPosition is nullable, so a language can be set without a previous position.
     */
    fun updateTargetLanguage(value: TargetLanguage, selected: Boolean, oldPosition: Int?)

    fun reload()

    /**
     * These are StateFlows, so a new collector gets the current value immediately.
     */
    fun getLessonTypes(): StateFlow<LessonCategory>
    fun getLessonStates(): StateFlow<LessonState>
    fun applyFilter(filter: LessonFilter)
    fun clearFilters()
    fun observeLoading(): StateFlow<Boolean>
    fun getSelectedStates(): StateFlow<LessonState>
    fun onLessonsSelected()
    fun selectLessonType(type: LessonCategory)

    fun observeLessonItems(): StateFlow<List<AnswerItem>>
    fun observeCount(): StateFlow<Int?>

    fun getFilter(): StateFlow<LessonFilter>
    fun observeEvents(): StateFlow<StreakAction?>
    fun observeEnabled(): StateFlow<Boolean>
}
