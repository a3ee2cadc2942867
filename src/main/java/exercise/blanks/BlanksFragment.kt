/*
 * Shows a fill-the-gaps exercise and keeps its input field and the view model's text input in step
 * in both directions. Typing writes into the view model. Focusing the input reports the keyboard
 * as open. Each action event clears the focus and reports the keyboard as closed. Only the text
 * with its gaps, the text input and the action events are collected.
 */
package exercise.blanks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.exercise.common.BaseExerciseFragment
import keyboard.KeyboardState
import kotlinx.coroutines.launch
import viewlifecycle.repeatOnViewLifecycle

/**
 * Fill the gaps by typing: the text with its gaps, the input for the active gap and its button. Once every
 * gap has an answer the keyboard is done with, and the check button comes back.
 */
class BlanksFragment : BaseExerciseFragment<BlanksContract>() {

    override lateinit var viewModel: BlanksContract

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.exercise_blanks, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val text = view.findViewById<TextView>(R.id.exercise_title)!!
        val input = view.findViewById<EditText>(R.id.exercise_input)!!
        // A null Editable is written as an empty string.
        input.doAfterTextChanged { viewModel.getTextInput().value = it?.toString().orEmpty() }
        // Only gaining focus is reported here; the keyboard closing is reported from the action
        // events below.
        input.setOnFocusChangeListener { _, focused -> if (focused) viewModel.onKeyboardVisibilityChanged(KeyboardState.OPEN) }
        view.findViewById<View>(R.id.exercise_submit)!!.setOnClickListener { viewModel.onSubmitButtonClicked() }
        repeatOnViewLifecycle {
            launch { viewModel.solvingFieldText.collect { text.text = it } }
            // Compares before setting, so typed text is not written back into the field. Writing
            // it back would run the text listener again and reset the cursor.
            launch { viewModel.getTextInput().collect { if (input.text.toString() != it) input.setText(it) } }
            launch {
                // Every BlanksAction ends typing, and ExerciseFilled is the only one there is.
                viewModel.actionEvents.collect {
                    input.clearFocus()
                    viewModel.onKeyboardVisibilityChanged(KeyboardState.CLOSED)
                }
            }
        }
    }
}
