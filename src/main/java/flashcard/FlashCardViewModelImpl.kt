/*
 * Drives one flash card. showExpression supplies the expression and favourite flag, and
 * flashCardModel stays null until both it and the delegated expression exist. The parent reports
 * which card is current through checkIfFlashCardLikeTooltipShouldBeShown. A coroutine then either
 * stops audio or loads this card's audio, autoplaying according to app settings. Player and
 * expression calls are delegated to the injected view models.
 */
package flashcard

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

import androidx.lifecycle.viewModelScope

import com.belriria.student.model.learning.expression.Expression

import audioplayer.AudioPlayer
import audioplayer.PlayerViewModel
import audioplayer.SlowAudioPlaybackStrategy

import base.BaseViewModel
import action.ActionChannels
import crash.CrashReporter
import expression.ExpressionViewModel
import settings.AppSettingsRepository
import usersettings.LessonIntroType
import usersettings.UserSettingsRepository

import user.repository.UserRepository

class FlashCardViewModelImpl constructor(
        crashlytics: CrashReporter,
        userRepository: UserRepository,
        private val audioPlayerViewModel: PlayerViewModel,
        private val expressionViewModel: ExpressionViewModel,
        private val appSettingsRepository: AppSettingsRepository,
        private val slowAudioPlaybackStrategy: SlowAudioPlaybackStrategy,
        private val userSettingsRepository: UserSettingsRepository,
        audioPlayer: AudioPlayer
) : BaseViewModel(crashlytics, userRepository), FlashCardViewModel, PlayerViewModel by audioPlayerViewModel,
        ExpressionViewModel by expressionViewModel {

    /**
     * Null until showExpression runs; the filterNotNull in flashCardModel keeps the model from
     * being built before then.
     */
    private val _showFavouriteButton = MutableStateFlow<Boolean?>(null)
    private val _expression = MutableStateFlow<Expression?>(null)

    override val actions = ActionChannels.create<FlashCardAction>(this)

    /**
     * Despite the name, this forwards every non-null expression to setExpression, not only the
     * first.
     */
    private val firstExpression = _expression.filterNotNull()

    private val _translation: MutableStateFlow<String?> = MutableStateFlow(null)
    override val translation: StateFlow<String?> = _translation.asStateFlow()

    /**
     * Being a StateFlow, the same id reported twice in a row emits once, so the audio is not
     * reloaded for a repeated id.
     */
    private val currentExpressionIdInParent = MutableStateFlow<Long?>(null)

    /**
     * Eagerly started, so the model is built as soon as both inputs are non-null, without waiting
     * for a collector; the lambda lets the card request its translation.
     */
    override val flashCardModel = combine(expressionViewModel.expression.filterNotNull(), _showFavouriteButton.filterNotNull()) { expression, showFavouriteButton ->
        FlashCardModel(expression, showFavouriteButton, true, true, true, { loadTranslation() })
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Constant false, so a card never shows the player seekbar.
     */
    override val showSeekbarForPlayer: StateFlow<Boolean> = MutableStateFlow(false).asStateFlow()

    init {
        setAudioPlayer(audioPlayer)
        slowAudioPlaybackStrategy.start(viewModelScope, audioPlayerViewModel)
        // Plays this card's audio when the parent reports it as current, otherwise notifies the view
        viewModelScope.launch {
            currentExpressionIdInParent.filterNotNull()
                    .collect { expressionId ->
                        val expression = expressionViewModel.expression.filterNotNull().first()
                        // Suspends until this card's expression exists, then compares ids; if
                        // another card is current, audio is stopped.
                        if (expression.id != expressionId) {
                            actions.send(FlashCardAction.StopAudio)
                        } else {
                            // The double negation cancels out: with auto playback enabled,
                            // autoPlaybackDisabled is false and loadAudio receives true.
                            val autoPlaybackDisabled = appSettingsRepository.autoPlaybackEnabled()
                                    .first()
                                    .not()
                            loadAudio(expression.audio, !autoPlaybackDisabled)
                        }
                    }
        }
        viewModelScope.launch {
            firstExpression.collect { expression ->
                setExpression(expression)
            }
        }
    }

    override fun checkIfFlashCardLikeTooltipShouldBeShown(expressionId: Long, shouldCheckTooltip: Boolean) {
        // Set before the tooltip check, so audio handling runs even when shouldCheckTooltip is
        // false.
        currentExpressionIdInParent.value = expressionId
        viewModelScope.launch {
            if (shouldCheckTooltip.not()) return@launch
            val expression = expressionViewModel.expression.filterNotNull().first()
            if (expressionId != expression.id) return@launch
            // The tooltip is sent only if this flag is true and FLASHCARD_LIKE_TOOLTIP_SHOWN is
            // false; both default to false when unset.
            val shouldShow = userSettingsRepository.getBoolean(LessonIntroType.REGISTERED_WITH_AT_LEAST_APP_VERSION_5, false)
                    .first()
            if (shouldShow.not()) return@launch
            val isAlreadyShown = userSettingsRepository.getBoolean(LessonIntroType.FLASHCARD_LIKE_TOOLTIP_SHOWN, false).first()
            if (isAlreadyShown.not()) {
                actions.send(FlashCardAction.ShowLikeTooltip)
            }
        }
    }

    override fun onPlaybackButtonClicked() {
        viewModelScope.launch {
            // Stops current audio before the strategy plays this expression's audio.
            actions.send(FlashCardAction.StopAudio)
            val expression: Expression = expressionViewModel.expression.filterNotNull().first()
            slowAudioPlaybackStrategy.onAudioPlaybackButtonClicked(expression.audio)
        }
    }

    override fun emitDefaultAction() {
        actions.send(FlashCardAction.StopAudio)
    }

    override fun loadTranslation() {
        viewModelScope.launch {
            val expression = expressionViewModel.expression.filterNotNull().first()
            // Copied once; if the expression later changes, translation keeps the old text until
            // this is called again.
            _translation.value = expression.translation
        }
    }

    override fun showExpression(expression: Expression, isFavourite: Boolean) {
        _expression.value = expression
        _showFavouriteButton.value = isFavourite
    }

}
