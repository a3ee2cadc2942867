/*
 * Runs a speaking exercise. The fragment inflates the pronunciation layout bound to its view model
 * and the shared feedback state. It turns presses on the record view into permission requests or
 * record events, plus touch times. It reacts to the view model's actions by showing a message,
 * asking for evaluation, skipping, or opening the app's settings, and the permission answer is
 * mapped to a PermissionState and handed back to the view model.
 */
package pronunciation

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import app.databinding.ExerciseBindingBase
import app.speech.ExerciseState
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.exercise.common.BaseExerciseFragment
import kotlinx.coroutines.launch
import permission.PermissionState
import viewlifecycle.repeatOnViewLifecycle

/**
 * Say the expression: the record button records while it is held (the microphone is asked for first), the
 * recognised speech is the answer, evaluated as soon as it is recorded. Without the microphone a blocker tells so.
 */
class PronunciationFragment : BaseExerciseFragment<PronunciationViewModel>() {

    /**
     * Must be set before onCreateView, which binds it into the layout; reading it earlier throws.
     */
    override lateinit var viewModel: PronunciationViewModel

    /**
     * A refusal while a rationale may still be shown is plain DENIED; a refusal where the system
     * no longer offers a rationale counts as permanent.
     */
    private val microphone = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        viewModel.onPermissionStateChanged(
            when {
                granted -> PermissionState.GRANTED
                shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO) -> PermissionState.DENIED
                else -> PermissionState.DENIED_PERMANENTLY
            }
        )
    }

    private var binding: ExerciseBindingBase? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<ExerciseBindingBase>(inflater, R.layout.exercise_pronunciation, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setExerciseViewModel(viewModel)
        binding.setFeedbackState(sharedViewModel)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here keeps the fragment from holding the destroyed view;
        // onViewCreated relies on onCreateView having set it.
        binding = null
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = view.findViewById<TextView>(R.id.exercise_title)!!
        // The blocker is the binding's submit button: a tap retries (opens the settings).
        val blocker = binding!!.submitButton
        // Returning true consumes every event, which keeps ACTION_UP coming to this listener.
        // There is no performClick, hence the lint suppression.
        binding!!.recordView.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Without the permission, a press only asks for it. With it, a record event is
                    // sent unless the recogniser is already active, and the press time goes to the
                    // view model either way.
                    if (requireContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        microphone.launch(Manifest.permission.RECORD_AUDIO)
                    } else if (viewModel.speechRecognizerState.value !is ExerciseState.Active) {
                        viewModel.sendRecordEvent()
                    }
                    viewModel.onTouchEvent(TouchAction.ActionDown(event.eventTime))
                }
                // A cancelled gesture ends the press like a lift, so a gesture taken over by a
                // parent view still ends the recording press.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> viewModel.onTouchEvent(TouchAction.ActionUp(event.eventTime))
            }
            true
        }
        repeatOnViewLifecycle {
            launch { viewModel.flashCardModel.collect { title.text = it?.expression?.expression } }
            launch { viewModel.shouldShowBlockerView.collect { blocker.isVisible = it } }
            launch {
                viewModel.actionsChannel.collect { action ->
                    when (action) {
                        is PronunciationAction.ShowMessage -> Toast.makeText(requireContext(), action.messageId, Toast.LENGTH_LONG).show()
                        PronunciationAction.AnswerRecorded -> viewModel.onEvaluationRequested()
                        PronunciationAction.Finish -> sharedViewModel.skipExercise()
                        PronunciationAction.Retry -> startActivity(
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", requireContext().packageName, null))
                        )
                        else -> Unit
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Keeps the view model across a configuration change: it is destroyed only when the
        // fragment is removed or its activity finishes.
        if (isRemoving || requireActivity().isFinishing) viewModel.destroy()
        super.onDestroy()
    }
}
