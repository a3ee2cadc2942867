package calrorel

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import auth.state.TouchPoint
import calrorel.viewmodel.CalroRelViewModel
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.exercise.common.BaseExerciseFragment
import viewlifecycle.repeatOnViewLifecycle

/**
 * Tap on the picture: the words over it name a place; a tap on the picture answers them (its place as a
 * fraction of the picture) and moves to the next words. After the last the answers are evaluated.
 */
class CalroRelFragment : BaseExerciseFragment<CalroRelViewModel>() {

    override lateinit var viewModel: CalroRelViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.exercise_picture, container, false)

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = view.findViewById<TextView>(R.id.exercise_title)!!
        view.findViewById<View>(R.id.exercise_picture)!!.setOnTouchListener { picture, event ->
            if (event.action == MotionEvent.ACTION_UP && viewModel.activePotentialAnswer.value != null) {
                viewModel.onTouch(TouchPoint(event.x / picture.width, event.y / picture.height))
                viewModel.jumpToNextExpression()
            }
            true
        }
        repeatOnViewLifecycle { viewModel.activePotentialAnswer.collect { title.text = it?.text } }
    }
}
