package com.belriria.student.feature.dashboard.learning.exercise.common

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import audio.AudioInfo
import auth.state.ExerciseResult
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import feature.exercise.common.ExerciseViewModel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import learning.SharedExerciseViewModel
import viewlifecycle.repeatOnViewLifecycle

/**
 * Base of the exercise screens of the lesson player: a destination with the args `lesson_id` and
 * `exercise_id`, whose view model loads that exercise. A layout with `exercise_check_button` and
 * `exercise_evaluation` gets the check button (shown until the answer is evaluated, enabled once it is
 * filled) and the evaluation's verdict; the verdict also goes to the player's shared view model, whose screen
 * shows it under the exercise.
 */
abstract class BaseExerciseFragment<VM : ExerciseViewModel<*, *>> : BaseFragment() {

    abstract override val viewModel: VM

    open lateinit var sharedViewModel: SharedExerciseViewModel

    /** When the exercise started and how long it may take (ms; 0: no limit), for timed exercises. */
    open val startTime: Long get() = 0L
    open val timeLimit: Long get() = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments ?: return
        if (viewModel.exercise.value == null) viewModel.loadExercise(args.getLong(LESSON_ID), args.getLong(EXERCISE_ID))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val checkButton = view.findViewById<TextView>(R.id.exercise_check_button)
        val verdict = view.findViewById<TextView>(R.id.exercise_evaluation)
        checkButton?.setOnClickListener { viewModel.onEvaluationRequested() }
        repeatOnViewLifecycle {
            if (checkButton != null) launch {
                combine(viewModel.showCheckButton, viewModel.exerciseIdIfFilled) { show, filled -> show to (filled != null) }
                    .collect { (show, filled) ->
                        checkButton.isVisible = show
                        checkButton.isEnabled = filled
                    }
            }
            launch {
                viewModel.evaluation.collect { result ->
                    val evaluation = result?.data as? AudioInfo
                    verdict?.isVisible = evaluation != null || result is ExerciseResult.LinkableTextState
                    verdict?.setText(
                        when {
                            evaluation == null -> R.string.exercise_evaluation_failed
                            evaluation.isCorrect -> R.string.exercise_evaluation_correct
                            else -> R.string.exercise_evaluation_incorrect
                        }
                    )
                    if (evaluation != null) {
                        sharedViewModel.updateExerciseResult(evaluation.exerciseId, evaluation.isCorrect)
                        @Suppress("UNCHECKED_CAST")
                        sharedViewModel.showDialog(result as ExerciseResult<AudioInfo>)
                    }
                }
            }
        }
    }

    companion object {
        const val LESSON_ID = "lesson_id"
        const val EXERCISE_ID = "exercise_id"
    }
}
