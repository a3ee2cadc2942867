package app.practice.lessons

import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.belriria.student.feature.dashboard.practice.practice_lessons.PracticeLessonsFragment
import learn.LearnUiState
import list.MvvmListAdapter
import practice.lessons.LessonItemBinder

/** Binds a practice lesson list's row ([kind] 0): its texts and its header's search, as [LessonItemBinder] draws them. */
class LessonBinder(private val fragment: PracticeLessonsFragment, private val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(binding: Any?, item: Any?): Any? {
        LessonItemBinder.bind((binding as ViewDataBinding).root, item as LearnUiState)
        return Unit
    }
}

/** A tap on a lesson row's card ([kind] 0): the list's view model opens the lesson (or the sales page of a locked one). */
class LessonClickListener(private val fragment: PracticeLessonsFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val list = fragment.binding.lessonsRecyclerView
        val position = list.findContainingViewHolder(view)?.bindingAdapterPosition ?: return
        if (position == RecyclerView.NO_POSITION) return
        fragment.viewModel.onItemClicked((list.adapter as MvvmListAdapter<*>).currentList[position] as LearnUiState)
    }
}
