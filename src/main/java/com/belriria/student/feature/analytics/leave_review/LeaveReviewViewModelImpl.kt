/*
 * Collects a like/dislike rating and an optional free-text description for a review of the app, a
 * mini-grammar exercise or a lesson, and turns them into one analytics event. The review kind
 * comes from setType and defaults to App. The UI writes description directly, while like and
 * dislike set the rating. sendReview reads the current state, builds the event matching the kind,
 * tracks it, and then emits three page actions in a fixed order.
 */
package com.belriria.student.feature.analytics.leave_review

import action.ActionChannel
import action.ActionChannels
import crash.CrashReporter
import base.BaseViewModel
import analytics.Analytics
import analytics.BasicReviewEvent
import analytics.LessonReviewEvent
import analytics.MiniGrammarReviewEvent
import analytics.ReviewRating
import user.repository.UserRepository
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class LeaveReviewViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private val analytics: Analytics,
) : BaseViewModel(crashlytics, userRepository), LeaveReviewViewModel {
    override val events: ActionChannel<LeaveReviewAction> = ActionChannels.create(this)

    private val _type: MutableStateFlow<ReviewType> = MutableStateFlow(ReviewType.App)
    override val type: StateFlow<ReviewType> = _type.asStateFlow()

    /**
     * Exposed as mutable so the view can write the text directly. Null means nothing has been
     * typed yet.
     */
    override val description: MutableStateFlow<String?> = MutableStateFlow(null)

    /**
     * Null means no rating has been chosen. In that case every event gets a null reviewRating.
     */
    private val _isLiked: MutableStateFlow<Boolean?> = MutableStateFlow(null)
    override val isLiked: StateFlow<Boolean?> = _isLiked.asStateFlow()

    // Sending is possible once the user rated or wrote a non-blank description
    override val isSendEnabled: StateFlow<Boolean> =
        combine(isLiked, description) { l, d -> l != null || !d.isNullOrBlank() }.stateIn(
            viewModelScope, sharingStarted, false
        )

    override fun setType(type: ReviewType) {
        _type.value = type
    }

    override fun sendReview() {
        viewModelScope.launch {
            // type is a StateFlow, so first() returns the current value at once. A MiniGrammar
            // type also carries the lesson and exercise ids used below.
            val event = when (val type = type.first()) {
                is ReviewType.App -> {
                    // true maps to LIKE and false to DISLIKE, while null stays null.
                    val liked = isLiked.value
                    BasicReviewEvent(
                        reviewRating = liked?.let { if (it) ReviewRating.LIKE else ReviewRating.DISLIKE },
                        description = description.value,
                        userId = userRepository.getCurrentUser().id.toString()
                    )
                }

                is ReviewType.MiniGrammar -> {
                    // The user is read once because both the id and the source language are
                    // needed. A missing source language becomes an empty string.
                    val user = userRepository.getCurrentUser()
                    val liked = isLiked.value
                    MiniGrammarReviewEvent(
                        reviewRating = liked?.let { if (it) ReviewRating.LIKE else ReviewRating.DISLIKE },
                        description = description.value,
                        userId = user.id.toString(),
                        lessonId = type.lessonId,
                        exerciseId = type.exerciseId,
                        source = user.sourceLanguage?.code.orEmpty(),
                    )
                }

                is ReviewType.Lesson -> {
                    val liked = isLiked.value
                    LessonReviewEvent(
                        reviewRating = liked?.let { if (it) ReviewRating.LIKE else ReviewRating.DISLIKE },
                        description = description.value,
                        userId = userRepository.getCurrentUser().id.toString(),
                        lessonId = type.lessonId,
                    )
                }
            }
            // The event is tracked before the page closes, then the thanks and rate-app actions
            // follow in that order.
            analytics.track(event)
            events.send(LeaveReviewAction.ClosePage)
            events.send(LeaveReviewAction.ShowThanks)
            events.send(LeaveReviewAction.ShowRateApp)
        }
    }

    /**
     * like and dislike overwrite each other, and neither can reset the rating back to null.
     */
    override fun like() {
        _isLiked.value = true
    }

    override fun dislike() {
        _isLiked.value = false
    }
}
