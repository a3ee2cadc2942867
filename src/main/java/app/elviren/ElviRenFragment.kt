package app.elviren

import android.os.Bundle
import android.view.View
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.exercise.common.ListExerciseFragment
import kotlinx.coroutines.flow.map

/** The video question: the question about the clip, and its answers. */
class ElviRenFragment : ListExerciseFragment<ElviRenViewModel>() {

    override lateinit var viewModel: ElviRenViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showTitle(viewModel.exercise.map { it?.question })
        showItems(R.id.exercise_items, viewModel.answers, 1, { it.answer.text }, { it.state }) { answer, _ ->
            viewModel.selectAnswer(answer.id)
        }
    }
}
