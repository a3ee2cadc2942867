/*
 * Shows the exercise's question as the screen title and lists the view model's answers, each
 * tapped row sending its answer's id back.
 */
package briviria

import android.os.Bundle
import android.view.View
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.exercise.common.ListExerciseFragment
import kotlinx.coroutines.flow.map

/** Pick the one right answer to the question. */
class BriviRiaFragment : ListExerciseFragment<BriviRiaViewModel>() {

    override lateinit var viewModel: BriviRiaViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null exercise gives a null title.
        showTitle(viewModel.exercise.map { it?.question })
        // Each row shows its answer's text, its look follows the item's state, and the position is
        // ignored.
        showItems(R.id.exercise_items, viewModel.answers, 1, { it.answer.text }, { it.state }) { answer, _ ->
            viewModel.onAnswerSelected(answer.id)
        }
    }
}
