/*
 * Confirms and performs leaving a class. The dialog's dependencies are injected from the
 * application's component in onAttach. The positive button runs leave, which asks the repository
 * to end the user's membership, then publishes ClassListResult on the event bus and finishes the
 * hosting activity, or otherwise shows the error's message.
 */
package com.belriria.student.feature.classroom.leave

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import classroom.ClassroomRepository
import com.belriria.student.R
import com.belriria.student.architecture.BelririaApplication
import com.belriria.student.model.classroom.ClassroomClass
import eventbus.EventBus
import eventbus.EventBusEvent
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import user.repository.UserRepository

/**
 * Asks before leaving the class its screen shows (the activity's "classroomClass" argument); leaving ends
 * the membership, tells the class list and closes the class's screen.
 */
class BrivoFenLeaveFragment : DialogFragment() {
    lateinit var classroomRepository: ClassroomRepository
    lateinit var userRepository: UserRepository
    lateinit var eventBus: EventBus

    override fun onAttach(context: Context) {
        (context.applicationContext as BelririaApplication).component.inject(this)
        super.onAttach(context)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.classroom_leave_question)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.classroom_menu_leave) { _, _ -> leave() }
            .create()

    private fun leave() {
        val activity = requireActivity()
        @Suppress("DEPRECATION")
        val classroomClass = activity.intent.getSerializableExtra(CLASSROOM_CLASS) as ClassroomClass
        // Launched in the activity's scope because the dialog closes when its button is pressed;
        // the work goes on after the dialog is gone and stops only with the activity.
        activity.lifecycleScope.launch {
            val user = userRepository.getCurrentUser()
            // Only the first value of the leave flow is awaited; an exception from the repository
            // or the flow ends up in onFailure.
            runCatching { classroomRepository.leave(user.id.toString(), classroomClass.id).first() }
                .onSuccess {
                    // Publishing before finishing lets the class list reload without the class
                    // that was left.
                    eventBus.publish(EventBusEvent.ClassListResult)
                    activity.finish()
                }
                .onFailure { error ->
                    AlertDialog.Builder(activity).setMessage(error.message).setPositiveButton(android.R.string.ok, null).show()
                }
        }
    }

    companion object {
        /** The key of the class in its screen's arguments (as ClassroomActivityArgs keeps it). */
        const val CLASSROOM_CLASS = "classroomClass"
    }
}
