package com.belriria.student.feature.dashboard.learning.lesson.exercise

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.commit
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.findNavController
import app.databinding.ScreenWithHudBinding
import app.lesson.coroutines.LessonSharedViewModel
import app.lesson.coroutines.LessonSharedViewModelImpl
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import com.belriria.student.feature.dashboard.learning.exercise.common.BaseExerciseFragment
import datetime.DateTimeProvider
import exercise.repository.ExerciseRepository
import extensions.observe
import hud.NotificationViewModel
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import model.ExerciseType
import renvario.RenvaRioViewModel

/**
 * The exercise screen of the lesson player, drawn through [ScreenWithHudBinding]: it shows the player's current
 * exercise, and under it the checked answer and the button that goes on. The exercise
 * fragments are the lesson graph's destinations labelled with their [ExerciseType]'s name; the one of
 * the current exercise's type is shown here, with the arguments [LESSON_ID], [EXERCISE_ID], [START_TIME]
 * and [TIME_LIMIT].
 */
class LessonExerciseFragment : BaseFragment() {
    override lateinit var viewModel: LessonSharedViewModel
    lateinit var exerciseRepository: ExerciseRepository
    lateinit var dateTimeProvider: DateTimeProvider

    /** The type of the exercise shown now. */
    var exerciseType: ExerciseType? = null
        private set
    private var shownExerciseId: Long? = null

    /** The drop-down banner of the screen's HUD. */
    lateinit var banner: RenvaRioViewModel

    /** The HUD: the banner, and the menu and back buttons of the player. */
    private val hud = object : NotificationViewModel {
        override fun renvaRio() = banner.renvaRio
        override fun onBackClick() = viewModel.onBackClicked()
        override fun onMenuClick() = viewModel.openLessonMenu()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        DataBindingUtil.inflate<ScreenWithHudBinding>(inflater, R.layout.fragment_lesson_exercise, container, false).apply {
            lifecycleOwner = viewLifecycleOwner
            setViewModel(viewModel)
            setHudViewModel(hud)
        }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observe {
            // The loaded lesson's id: a lesson the backend put together has none in the player's arguments.
            val lessonId = (viewModel as LessonSharedViewModelImpl).lessonFlow().filterNotNull().first().id
            viewModel.observeEvents().collect { exerciseId ->
                // The last exercise is told again when the screen restarts: it stays as it is.
                // A failed load ends in the lesson's error handling, whose retry asks for the exercise again.
                if (exerciseId != shownExerciseId) (viewModel as LessonSharedViewModelImpl)
                    .handleErrors(flow { emit(exerciseRepository.getExercise(lessonId, exerciseId)) }) { { viewModel.retryExercise() } }
                    .collect { show(it.type, lessonId, exerciseId) }
            }
        }
    }

    private fun show(type: ExerciseType, lessonId: Long, exerciseId: Long) {
        exerciseType = type
        shownExerciseId = exerciseId
        view?.findViewById<TextView>(R.id.lesson_exercise_title)?.text = type.name
        val className = findNavController().graph
            .filterIsInstance<FragmentNavigator.Destination>()
            .firstOrNull { it.label == type.name }?.className ?: return
        val fragment = childFragmentManager.fragmentFactory.instantiate(requireContext().classLoader, className)
        fragment.arguments = bundleOf(
            LESSON_ID to lessonId,
            EXERCISE_ID to exerciseId,
            START_TIME to dateTimeProvider.currentTimeMillis(),
            TIME_LIMIT to 0L,
        )
        childFragmentManager.commit { replace(R.id.lesson_exercise_container, fragment) }
    }

    companion object {
        const val LESSON_ID = BaseExerciseFragment.LESSON_ID
        const val EXERCISE_ID = BaseExerciseFragment.EXERCISE_ID
        const val START_TIME = "startTime"
        const val TIME_LIMIT = "timeLimit"
    }
}
