/*
 * Holds the flash cards for a pager and reports what the user does with them. showExpressions
 * feeds the list through argument into _expressions. That list, combined with currentPage, yields
 * the current id and the last-page flag. selectPage and onNextButtonClicked send actions over the
 * channel that the fragment collects. toggleFavourite replaces a card locally, stores the star,
 * and getFavouriteState reads the stars back for the finished result.
 */
package com.belriria.student.feature.dashboard.learning.flash_card

import action.ActionChannel
import action.ActionChannels
import app.expression.ExpressionRepository
import android.os.Parcelable
import androidx.lifecycle.viewModelScope
import audioplayer.AudioPlayer
import base.BaseViewModel
import com.belriria.student.feature.dashboard.learning.flash_card.FlashCardsPagerAction.NavigateToNextFlashcard
import com.belriria.student.feature.dashboard.learning.flash_card.FlashCardsPagerAction.NotifyParentAboutCurrentExpression
import com.belriria.student.feature.dashboard.learning.flash_card.FlashCardsPagerAction.ReturnFinishedResult
import com.belriria.student.model.learning.expression.Expression
import crash.CrashReporter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize
import user.repository.UserRepository
import vibration.VibrationPattern.CLICK as DefaultVibration
import vibration.Vibrator

class FlashCardsPagerViewModelImpl (
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private val audioPlayer: AudioPlayer,
    private val vibrator: Vibrator,
    private val expressionRepository: ExpressionRepository,
) : BaseViewModel(crashlytics, userRepository), FlashCardsPagerView {

    @Parcelize
    data class ExpressionsFavouriteState(val states: Map<Long, Boolean>) : Parcelable

    /**
     * Null until showExpressions runs; firstArgument drops that initial null.
     */
    private val argument = MutableStateFlow<List<Expression>?>(null)
    private val firstArgument = argument.filterNotNull()

    private val _isInstructionVisible = MutableStateFlow(false)
    override val isInstructionVisible: StateFlow<Boolean> = _isInstructionVisible.asStateFlow()

    private val _expressions = MutableStateFlow<List<Expression>>(emptyList())

    override val expressions: StateFlow<List<Expression>> = _expressions.asStateFlow()

    private val currentPage = MutableStateFlow(0)

    // Id of the expression on the current page, or null while the page is out of range
    override val currentExpressionId: StateFlow<Long?> =
        combine(expressions, currentPage) { expressions, currentPage ->
            if (expressions.isEmpty() || !expressions.indices.contains(currentPage)) {
                return@combine null
            }
            expressions[currentPage].id
        }.stateIn(viewModelScope, sharingStarted, null)

    /**
     * With an empty list both ids are null, so this is true. If the last card's id also appears
     * earlier, that earlier page counts as last too.
     */
    override val isLastPage: StateFlow<Boolean> =
        combine(currentExpressionId, expressions) { currentExpressionId, expressions ->
            expressions.lastOrNull()?.id == currentExpressionId
        }.stateIn(viewModelScope, sharingStarted, false)

    override val actions = ActionChannels.create<FlashCardsPagerAction>(this)

    override val actionsFlow: ActionChannel<FlashCardsPagerAction>
        get() = actions

    init {
        viewModelScope.launch {
            // Collect, not first, so each later showExpressions call replaces the list, including
            // any toggled stars.
            firstArgument.collect {
                _expressions.value = it
            }
        }
    }

    override fun showExpressions(expressions: List<Expression>, isInstructionVisible: Boolean) {
        argument.value = expressions
        _isInstructionVisible.value = isInstructionVisible
    }

    override fun getFavouriteState(): ExpressionsFavouriteState {
        // If ids repeat, the entry later in the list wins.
        val states = expressions.value.associate {
            it.id to it.isFavourite
        }
        return ExpressionsFavouriteState(states)
    }

    /**
     * position must be a valid index of the current list; the page is stored before the lookup, so
     * an invalid index still moves currentPage.
     */
    override fun selectPage(position: Int) {
        currentPage.value = position
        actions.send(NotifyParentAboutCurrentExpression(expressions.value[position].id))
    }

    override fun onNextButtonClicked() {
        viewModelScope.launch {
            val flow = actions
            // Both reads take the StateFlow's value when the coroutine starts. On page 1 of three
            // cards this sends NavigateToNextFlashcard(2); on page 2 it sends
            // ReturnFinishedResult.
            if (isLastPage.first()) {
                flow.send(ReturnFinishedResult)
            } else {
                val position = currentPage.first()
                flow.send(NavigateToNextFlashcard(position + 1))
            }
        }
    }

    override fun toggleFavourite(expression: Expression) {
        // Every entry with the same id is swapped for the passed object, which must already carry
        // the new isFavourite value.
        _expressions.value = _expressions.value.map {
            if (it.id == expression.id) expression else it
        }
        // The star reaches the backend as the expression list's does.
        viewModelScope.launch { expressionRepository.setFavourite(expression.id, expression.isFavourite).handleErrors().collect() }
    }

    override fun stopAudio() {
        audioPlayer.stop()
    }

    /**
     * Only vibrates; the fragment calls it after each current-expression notification.
     */
    override fun showNext() {
        vibrator.vibrate(DefaultVibration)
    }

}
