/*
 * Declares what a lesson search screen exposes to its UI: state flows for lesson types, selection,
 * loading, items, count, filter, hint events and enabled state, plus commands to reload, filter,
 * clear filters and select. It also receives match scores through MatchScoreListener.
 */
package app.practice.view

import keyboard.KeyboardState as LessonFilter
import app.textinput.MatchScoreListener
import app.speech.SpeechRecognizerAdapter
import app.elviren.AnswerItem
import com.belriria.student.model.core.TargetLanguage
import kotlinx.coroutines.flow.StateFlow

interface SearchLessonsView : MatchScoreListener {
    fun getNavigator(): SpeechRecognizerAdapter
    /**
     * oldPosition is nullable, so a caller may pass no previous position.
     */
    fun updateTargetLanguage(value: TargetLanguage, selected: Boolean, oldPosition: Int?)

    fun reload()

    fun getLessonTypes(): StateFlow<InteractionState>
    fun getLessonStates(): StateFlow<SendButtonState>
    fun applyFilter(filter: LessonFilter)
    fun clearFilters()
    fun observeLoading(): StateFlow<Boolean>
    fun getSelectedStates(): StateFlow<SendButtonState>
    fun onLessonsSelected()
    fun selectLessonType(types: InteractionState)

    fun observeLessonItems(): StateFlow<List<AnswerItem>>
    fun observeCount(): StateFlow<Int?>

    fun getFilter(): StateFlow<LessonFilter>
    fun observeEvents(): StateFlow<InputHintType?>
    fun observeEnabled(): StateFlow<Boolean>
}
