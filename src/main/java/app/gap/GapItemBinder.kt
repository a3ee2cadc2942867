package app.gap

import androidx.databinding.ViewDataBinding
import app.elviren.AnswerItem
import com.belriria.student.feature.dashboard.learning.exercise.fill_the_gap.FillTheGapFragment

/** Binds a fill-the-gap answer row ([kind] 3): a tap on it is the card tap of the exercise's view model. */
class GapItemBinder(private val fragment: FillTheGapFragment, private val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(binding: Any?, item: Any?): Any? {
        (binding as ViewDataBinding).root.setOnClickListener { fragment.viewModel.onCardTapped(item as AnswerItem) }
        return Unit
    }
}
