/*
 * Holds the state for the debug lesson list. setMode fills the item list for a mode, selectItem
 * toggles a single selection, and typeList combines the two into rows marked as selected or not.
 * The start button sends a StartLesson command through a channel, picking the lesson kind from the
 * stored mode, and the screen collects it as navigationCommand.
 */
package com.belriria.student.feature.debug.lessons

import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.belriria.student.model.core.DebugLesson
import crash.CrashReporter
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import model.ExerciseType
import model.Flavor
import model.IdentifiableItem
import user.repository.UserRepository
import java.util.EnumSet
import javax.inject.Inject

class DebugLessonsViewModelImpl @Inject constructor(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private val flavor: Flavor,
) : BaseViewModel(crashlytics, userRepository), DebugLessonsViewModel {

    /**
     * Set by setMode and read later by onStartButtonClicked. Mode 0 lists exercise types and mode
     * 1 lists chat bot debug lessons.
     */
    private var mode = 0

    /**
     * A default Channel is a rendezvous channel: send suspends until a collector receives.
     * receiveAsFlow hands each command to one collector only, so a consumed command is never
     * delivered again.
     */
    private val _navigationCommand = Channel<NavigationCommand>()

    override val navigationCommand = _navigationCommand.receiveAsFlow()

    private val _selectedItem = MutableStateFlow<IdentifiableItem?>(null)

    override val selectedItem: StateFlow<IdentifiableItem?> = _selectedItem

    private val allListItems = kotlinx.coroutines.flow.MutableStateFlow<List<IdentifiableItem>>(emptyList())
    /**
     * Recomputed whenever the list or the selection changes, with the selection matched by
     * equality. For example, items [A, B] with B selected give rows (false, A) and (true, B).
     * stateIn supplies an empty list until the first combination.
     */
    override val typeList =
        allListItems.combine(selectedItem) { items: List<IdentifiableItem>, selectedItemId: IdentifiableItem? ->
            items.map { l: IdentifiableItem ->
                TypeItem(selectedItemId == l, l)
            }.toList()
        }
            .stateIn(viewModelScope, sharingStarted(), emptyList())

    override fun setMode(mode: Int) {
        this.mode = mode

        val list: List<IdentifiableItem> = when (mode) {
            // Every ExerciseType, sorted alphabetically by constant name.
            0 -> ExerciseType.entries.sortedBy { it.name }
            1 -> when (flavor) {
                // EnumSet.range includes both end constants and every constant declared between
                // them, in the enum's declaration order.
                Flavor.STAGE -> EnumSet.range(
                    DebugLesson.CHAT_BOT,
                    DebugLesson.FILL_THE_GAP_SHARED_GRAMMAR
                ).toList()

                // The UAT flavor takes a different slice of the same enum; any other flavor gets
                // an empty list.
                Flavor.UAT -> EnumSet.range(
                    DebugLesson.CHATBOT_EN_1,
                    DebugLesson.CHATBOT_DE_2
                ).toList()

                else -> emptyList()
            }

            else -> emptyList()
        }

        allListItems.value = list
    }

    override fun selectItem(item: TypeItem) {
        val clicked = item.item
        // Tapping the selected item again clears the selection, and tapping a different one
        // replaces it, so at most one item is ever selected.
        _selectedItem.value = if (clicked == _selectedItem.value) null else clicked
    }

    override fun onStartButtonClicked() {
        // send suspends, so it runs in viewModelScope and waits there until the screen's collector
        // takes the command.
        viewModelScope.launch {
            _navigationCommand.send(
                NavigationCommand.StartLesson(
                    when (mode) {
                        0 -> DebugLesson.EXERCISE_LESSON
                        1 -> DebugLesson.CHAT_BOT
                        else -> throw IllegalArgumentException(
                            "Please handle other lesson types as well"
                        )
                    }
                )
            )
        }
    }

}
