package com.belriria.student.feature.analytics.leave_review

import base.BaseView
import action.ActionChannel
import java.io.Serializable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Leaving a review: a like or dislike and/or a text, about the app, a lesson or a grammar exercise. */
interface LeaveReviewViewModel : BaseView {
    val events: ActionChannel<LeaveReviewAction>
    val type: StateFlow<ReviewType>
    val description: MutableStateFlow<String?>
    val isLiked: StateFlow<Boolean?>
    val isSendEnabled: StateFlow<Boolean>
    fun setType(type: ReviewType)
    fun sendReview()
    fun like()
    fun dislike()
}

sealed class LeaveReviewAction {
    data object ClosePage : LeaveReviewAction()
    data object ShowThanks : LeaveReviewAction()
    data object ShowRateApp : LeaveReviewAction()
}

/** What the review is about. */
sealed class ReviewType : Serializable {
    data object App : ReviewType()
    data class Lesson(val lessonId: Long) : ReviewType()
    data class MiniGrammar(val lessonId: Long, val exerciseId: Long) : ReviewType()
}
