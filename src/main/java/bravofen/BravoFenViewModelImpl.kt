/*
 * Builds a digit-reversal challenge by picking four distinct digits, showing them as words through
 * an instruction string, and storing their reverse as the expected answer. The typed answer drives
 * the continue-enabled state and clears any shown error. onContinueClicked compares the answer
 * with punctuation stripped, then either sends Success on the action channel or raises the error
 * flag. Changing the instruction resource regenerates the digits, so an answer computed for the
 * earlier text no longer matches.
 */
package bravofen

import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.belriria.student.R
import crash.CrashReporter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import action.ActionChannel
import action.ActionChannels
import resources.ResourceProvider
import user.repository.UserRepository

class BravoFenViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    private val resourceProvider: ResourceProvider,
) : BaseViewModel(crashlytics, userRepository), BravoFenViewModel {

    /**
     * observeActions and actionFlow both return this one channel, so Success and Cancel reach the
     * same collector.
     */
    private val actions: ActionChannel<BravoFenResult> = ActionChannels.create(this)
    
    private val _taskDescription = MutableStateFlow("")
    override val taskDescription: StateFlow<String> = _taskDescription

    /**
     * Mutable and exposed directly so the view can write the user's text into it; its changes feed
     * isContinueEnabled and the error-clearing collector in init.
     */
    override val answer = MutableStateFlow("")

    // whether the error message is shown
    private val _showError = MutableStateFlow(false)
    override val showError: StateFlow<Boolean> = _showError

    // the continue button is enabled only while the answer is not blank
    override val isContinueEnabled = answer
        .map { it.isNotBlank() }
        .stateIn(viewModelScope, sharingStarted, false)

    /**
     * Holds the reversed digit string set by refreshTaskDescription; it is filled in by init
     * before any click can compare against it.
     */
    private var correctAnswer: String = ""
    /**
     * Default instruction, formatted with the comma-joined number words until
     * setInstructionResourceId replaces it.
     */
    private var instructionResourceId: Int = R.string.parent_gate_task_description_1

    /**
     * Maps a digit to its word resource; only 1 to 9 are mapped, matching the range
     * refreshTaskDescription draws from, so the throwing branch is not reached from there.
     */
    private fun getNumberText(number: Int): String =
        when(number) {
            1 -> R.string.one
            2 -> R.string.two
            3 -> R.string.three
            4 -> R.string.four
            5 -> R.string.five
            6 -> R.string.six
            7 -> R.string.seven
            8 -> R.string.eight
            9 -> R.string.nine
            else -> throw IllegalArgumentException("Invalid number: $number")
        }.run { resourceProvider.getString(this) }

    init {
        // Generates the first challenge before any view reads taskDescription.
        refreshTaskDescription()

        // editing the answer clears a previously shown error
        viewModelScope.launch {
            answer.collect { _ ->
                if (_showError.value) {
                    _showError.value = false
                }
            }
        }
    }

    override fun observeActions(): ActionChannel<BravoFenResult> = actions

    val actionFlow: ActionChannel<BravoFenResult>
        get() = actions

    override fun setInstructionResourceId(instructionResourceId: Int) {
        this.instructionResourceId = instructionResourceId
        refreshTaskDescription()
    }

    override fun onCloseClicked() {
        viewModelScope.launch {
            actionFlow.send(BravoFenResult.Cancel)
        }
    }

    fun refreshTaskDescription() {
        // Shuffling then taking four gives four distinct digits in random order, e.g. [3, 7, 1,
        // 9], whose reverse "9173" becomes correctAnswer.
        val digits = (1..9).shuffled().take(4)
        // the expected answer is the chosen digits in reverse order
        correctAnswer = digits.reversed().joinToString("")
        
        val numbersText = digits.joinToString(", ") { getNumberText(it) }
        _taskDescription.value = resourceProvider.getString(
            instructionResourceId, 
            numbersText
        )
    }

    override fun onContinueClicked() {
        // Spaces, commas and periods are removed before an exact match, so "9, 1 7 3." equals
        // "9173"; any other character fails, and a wrong answer keeps the same digits for another
        // try.
        if (answer.value.replace(" ", "").replace(",", "").replace(".", "") == correctAnswer) {
            viewModelScope.launch {
                actionFlow.send(BravoFenResult.Success)
            }
        } else {
            _showError.value = true
        }
    }
}
