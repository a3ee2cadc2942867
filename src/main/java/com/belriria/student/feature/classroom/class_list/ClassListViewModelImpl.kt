/*
 * Backs the class list screen. It keeps the rows in a state flow and turns taps into one-off
 * actions that the screen collects. Rows come from the classroom repository for the current user:
 * each class becomes an Entry, and a single Join row is appended. The event bus subscription
 * started in init lasts as long as the view model's scope.
 */
package com.belriria.student.feature.classroom.class_list

import app.practice.expression_list.MultiActionLambda
import app.feature.languagechooser.ScreenCallback1
import action.ActionChannel
import action.createChannel
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import classroom.ClassroomRepository
import crash.CrashReporter
import eventbus.EventBus
import eventbus.EventBusEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import user.repository.UserRepository

/** Loads the user's classes, and again when a class was joined or left (EventBusEvent.ClassListResult). */
class ClassListViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private val classroomRepository: ClassroomRepository,
    eventBus: EventBus,
) : BaseViewModel(crashlytics, userRepository), ClassListViewModel {
    /**
     * One-off navigation requests, collected by the fragment, which opens the class screen or the
     * join sheet.
     */
    override val actions: ActionChannel<ClassListAction> = createChannel()

    /**
     * Starts empty, so until the first fetch emits, the list has no rows at all, not even the Join
     * row.
     */
    private val _items = MutableStateFlow<List<ClassListItem>>(emptyList())
    override val items: StateFlow<List<ClassListItem>> = _items.asStateFlow()

    init {
        runScoped(ScreenCallback1(this, 10))
        // Launched in viewModelScope, so the subscription is cancelled when the view model is
        // cleared.
        viewModelScope.launch { eventBus.subscribe(EventBusEvent.ClassListResult::class) { MultiActionLambda(this@ClassListViewModelImpl, 11).invoke(it) } }
    }

    override fun reload() {
        // Each call launches its own fetch, and the error handler is given a retry that calls
        // reload again. Every emission replaces the whole list: two classes give [Entry, Entry,
        // Join], and no classes give just [Join].
        viewModelScope.launch {
            val user = userRepository.getCurrentUser()
            classroomRepository.fetchClassroomClasses(user.id.toString())
                .handleErrors { onRetry(::reload) }
                .collect { classes -> _items.value = classes.map { ClassListItem.Entry(it) } + ClassListItem.Join }
        }
    }

    override fun onClassClick(item: ClassListItem.Entry) {
        // The class itself is sent, not the row, so the screen needs nothing from the list to open
        // it.
        actions.send(ClassListAction.OpenClass(item.classroomClass))
    }

    override fun onJoinClick() {
        actions.send(ClassListAction.OpenJoin)
    }
}
