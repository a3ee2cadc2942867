/*
 * A view model that turns the speech recognizer's events, the text inserter's shared input text,
 * and locally held keyboard, interaction and letter-case state into read-only StateFlows for the
 * answer input area. Most outputs are built with combine and stateIn in viewModelScope. Anything
 * derived from the arguments keeps its initial value until updateTargetLanguage first supplies
 * them, because the null starting value is filtered out. The init block starts two collectors that
 * write speech text into the text inserter and tell it when speech starts and stops.
 */
package app.practice.view

import crash.CrashReporter
import app.textinput.MatchScoreListener
import app.textinput.TextInserter
import app.specialcharacters.SpecialCharactersProvider
import exercise.answer.PotentialAnswer
import base.BaseViewModel
import app.speech.ExerciseState
import app.speech.SpeechRecognizerAdapter
import app.elviren.AnswerItem
import app.elviren.AnswerState
import androidx.lifecycle.viewModelScope
import com.belriria.student.model.core.TargetLanguage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import keyboard.KeyboardState as StreakAction
import user.repository.UserRepository
import userinput.UserInputViewModel

class UserInputViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private val specialCharactersProvider: SpecialCharactersProvider,
    private val speechRecognizerAdapter: SpeechRecognizerAdapter,
    private val textInserter: TextInserter
) : BaseViewModel(crashlytics, userRepository), UserInputViewModel,
    MatchScoreListener {

    /**
     * Stays null until updateTargetLanguage runs, and the filterNotNull below makes every
     * argument-based flow wait for that first call.
     */
    private val _arguments = MutableStateFlow<UserInputArguments?>(null)
    private val arguments = _arguments.filterNotNull()

    private val _specialCharactersInUpperCase by lazy { MutableStateFlow(false) }
    /**
     * Read-only view of the letter-case flag; onLessonsSelected flips it, which rebuilds the
     * special character list.
     */
    private val specialCharactersAreUpperCase = _specialCharactersInUpperCase.asStateFlow()

    /**
     * Eagerly starts collecting at construction, so the value is null only until the first
     * arguments arrive.
     */
    private val targetLanguage = arguments
        .map { it.targetLanguage }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Rebuilt whenever the parent language code or the case flag changes. It is an empty list
     * until a target language is set, which also keeps shouldShowSpecialCharacters false.
     */
    private val specialCharacters = combine(
        targetLanguage.filterNotNull().map { it.parentLanguageRes.code },
        specialCharactersAreUpperCase
    ) { languageCode, isUpperCase ->
        buildSpecialCharacters(languageCode, isUpperCase)
    }.stateIn(viewModelScope, sharingStarted, emptyList())

    /**
     * Reads false before any arguments exist, so the send and hint flows start in their non-speech
     * branches.
     */
    private val isSrEnabled = arguments
        .map { it.isSrEnabled }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    override fun getTextInserterEnabled(): StateFlow<Boolean> {
        return textInserter.getTextInserterEnabled()
    }

    /**
     * Collected eagerly from construction and starts at Loading, so the derived button and hint
     * flows have a state before the adapter emits.
     */
    private val speechRecognizerState = speechRecognizerAdapter.events
        .stateIn(viewModelScope, SharingStarted.Eagerly, ExerciseState.Loading)

    /**
     * Null until the adapter produces partial text. The init collector skips insertion while it is
     * null.
     */
    private val partialResult = speechRecognizerAdapter.getPartialResult()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * True only for Idle or Disabled. Loading, Active, Error and Success all give false.
     */
    private val showRecordButtonLoading = speechRecognizerState
        .map { it is ExerciseState.Idle || it is ExerciseState.Disabled }
        .stateIn(viewModelScope, sharingStarted, false)

    private val _keyboardState = MutableStateFlow(StreakAction.CLOSED)
    private val keyboardState = _keyboardState.asStateFlow()

    private val _interactionState = MutableStateFlow(InteractionState.ENABLED)
    private val interactionState = _interactionState.asStateFlow()

    /**
     * True only when the keyboard is in any state other than CLOSED and the current language has
     * at least one special character.
     */
    private val shouldShowSpecialCharacters = combine(keyboardState, specialCharacters) { keyboardState, specialCharacters ->
        keyboardState != StreakAction.CLOSED && specialCharacters.isNotEmpty()
    }.stateIn(viewModelScope, sharingStarted, false)

    /**
     * Active counts as started only when speech input is enabled, while Disabled maps to
     * SR_LOADING either way. SUBMIT_DISABLED is only the value before the first combination.
     */
    private val srButtonState = combine(isSrEnabled, speechRecognizerState) { isSrEnabled, state ->
        when {
            isSrEnabled && state is ExerciseState.Active -> SendButtonState.SR_STARTED
            state is ExerciseState.Disabled -> SendButtonState.SR_LOADING
            else -> SendButtonState.SR_IDLE
        }
    }.stateIn(viewModelScope, sharingStarted, SendButtonState.SUBMIT_DISABLED)

    private val sendButtonState = combine(
        isSrEnabled,
        speechRecognizerState,
        textInserter.getTextInput(),
        interactionState
    ) { isSrEnabled, state, input, interactionState ->
        val isInputEmpty = input.isNullOrBlank()
        // The first matching branch wins, and whitespace-only input counts as empty. For example,
        // with speech enabled, state Idle, text "hola" and TYPING_ONLY, the first branch gives
        // SEND_DISABLED because the recognizer checks come before the TYPING_ONLY check. With
        // speech off, state Loading, text "a" and ENABLED, the result is SUBMIT.
        when {
            isSrEnabled && (state == ExerciseState.Active || state == ExerciseState.Idle) -> {
                SendButtonState.SEND_DISABLED
            }

            !isSrEnabled && (state == ExerciseState.Active || state == ExerciseState.Idle) -> {
                SendButtonState.SUBMIT_DISABLED
            }

            // In TYPING_ONLY mode, typed text is submitted. This check sits before the SUBMIT
            // and SEND branches so it takes precedence over them.
            interactionState == InteractionState.TYPING_ONLY && !isInputEmpty -> SendButtonState.SUBMIT
            !isSrEnabled && isInputEmpty -> {
                SendButtonState.SUBMIT_DISABLED
            }

            !isSrEnabled && !isInputEmpty -> SendButtonState.SUBMIT
            // When speech is enabled and the input is empty, no branch above matches, so the else
            // gives SEND_DISABLED.
            isSrEnabled && !isInputEmpty -> SendButtonState.SEND
            else -> SendButtonState.SEND_DISABLED
        }
    }.stateIn(viewModelScope, sharingStarted, SendButtonState.SUBMIT_DISABLED)

    private val inputHintType = combine(
        isSrEnabled,
        speechRecognizerState,
        textInserter.getTextInput(),
        interactionState
    ) { isSrEnabled, state, input, interactionState ->
        val isInputEmpty = input.isNullOrBlank()
        // Order matters here. Null means no hint and is reached only when text is present, speech
        // is enabled and the mode is not TYPING_ONLY. SELECT_OPTION needs speech enabled, empty
        // input and the DISABLED mode.
        when {
            isSrEnabled && state is ExerciseState.Active -> InputHintType.SR_LISTENING
            state is ExerciseState.Disabled -> InputHintType.SR_LISTENING
            interactionState == InteractionState.TYPING_ONLY -> InputHintType.TYPE_ANSWER
            !isSrEnabled && isInputEmpty -> InputHintType.TYPE_ANSWER
            !isInputEmpty -> null
            interactionState == InteractionState.DISABLED -> {
                InputHintType.SELECT_OPTION
            }

            else -> InputHintType.TYPE_ANSWER
        }
    }.stateIn(viewModelScope, sharingStarted, InputHintType.TYPE_ANSWER)

    /**
     * Null until arguments arrive, and after that the limit passed in, which may itself be null.
     */
    private val characterLimit = arguments.filterNotNull().map { it.characterLimit
    }.stateIn(viewModelScope, sharingStarted, null)

    init {
        // Writes recognized or partial speech text into the input field
        viewModelScope.launch {
            // collectLatest cancels the previous block on each new pair. An Error writes its
            // message into the field, Success leaves the field as it is, and every other state
            // writes the partial text when there is some.
            combine(speechRecognizerAdapter.events, partialResult) { state, partialResult ->
                state to partialResult
            }.collectLatest { (state, partialText) ->
                when (state) {
                    is ExerciseState.Error -> {
                        textInserter.insertText(state.message)
                    }

                    is ExerciseState.Success -> return@collectLatest
                    else -> if (partialText != null) textInserter.insertText(partialText)
                }
            }
        }
        // Tells the text inserter when speech input starts and stops
        viewModelScope.launch {
            // Only Active, Error and Success reach the inserter; Loading, Idle and Disabled are
            // ignored.
            speechRecognizerState.collect { state ->
                when (state) {
                    is ExerciseState.Active -> textInserter.onSpeechStarted()
                    is ExerciseState.Error,
                    is ExerciseState.Success -> textInserter.onSpeechStopped()

                    else -> {}
                }
            }
        }
    }

    override fun updateTargetLanguage(targetLanguage: TargetLanguage, isSrEnabled: Boolean, characterLimit : Int?) {
        // Replaces all three values together, so target language, speech flag and character limit
        // always come from the same call.
        this._arguments.value = UserInputArguments(targetLanguage, isSrEnabled, characterLimit)
    }

    override fun reload() {
        // Writing into the inserter's shared flow also re-evaluates the send button and hint
        // flows, since both combine it.
        textInserter.getTextInput().value = ""
    }

    override fun getLessonTypes(): StateFlow<InteractionState> {
        return interactionState
    }

    override fun getLessonStates(): StateFlow<SendButtonState> {
        return srButtonState
    }

    override fun applyFilter(filter: StreakAction) {
        // Any value other than CLOSED lets the special character row show when the list is
        // non-empty.
        _keyboardState.value = filter
    }

    override fun getTextInput(): MutableStateFlow<String> {
        return textInserter.getTextInput()
    }

    override fun onSelectionChanged(position: Int) = textInserter.onSelectionChanged(position)

    override fun setMaxLength(length: Int) {
        textInserter.setMaxLength(length)
    }

    override fun clearFilters() {
        // Behaves exactly like reload and clears the input text.
        reload()
    }

    override fun observeLoading(): StateFlow<Boolean> {
        return shouldShowSpecialCharacters
    }


    /**
     * Each item's id and its answer's id are its position in the provider's order (0, 1, 2…).
     * Upper case uses uppercaseChar, so a character with no single-character capital stays as it
     * is, while lower case goes through String.lowercase.
     */
    private fun buildSpecialCharacters(languageCode: String, isUpperCase: Boolean): List<AnswerItem> {
        return specialCharactersProvider.getSpecialCharacters(languageCode).mapIndexed { index, char ->
            val item = if (isUpperCase) {
                char.uppercaseChar().toString()
            } else {
                char.toString().lowercase()
            }
            AnswerItem(
                state = AnswerState.DEFAULT_WHITE,
                answer = PotentialAnswer(
                    item,
                    id = index.toLong(),
                    locked = false,
                ),
                id = index.toLong()
            )
        }
    }

    override fun getSelectedStates(): StateFlow<SendButtonState> {
        return sendButtonState
    }

    override fun onLessonsSelected() {
        // Flipping the flag recomputes the special character list in the other case and keeps the
        // same ids.
        _specialCharactersInUpperCase.update { !it }
    }

    override fun selectLessonType(types: InteractionState) {
        // Feeds the interaction branches of both the send button and the hint type flows.
        _interactionState.value = types
    }

    override fun observeLessonItems(): StateFlow<List<AnswerItem>> {
        return specialCharacters
    }

    override fun observeCount(): StateFlow<Int?> {
        return characterLimit
    }

    override fun getFilter(): StateFlow<StreakAction> {
        return keyboardState
    }

    override fun observeEvents(): StateFlow<InputHintType?> {
        return inputHintType
    }

    override fun observeEnabled(): StateFlow<Boolean> {
        return specialCharactersAreUpperCase
    }

    override fun getNavigator(): SpeechRecognizerAdapter {
        return speechRecognizerAdapter
    }
}
