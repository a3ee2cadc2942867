package app.practice.view

import com.belriria.student.feature.user_input.SelectionAwareEditText

/** Adapters of the answer input bar's field. */
object LessonIntroBindingAdapter {
    /** The answer wraps onto more lines while the keyboard keeps its send key. */
    @JvmStatic
    fun bind(view: SelectionAwareEditText) {
        view.setHorizontallyScrolling(false)
        view.maxLines = Int.MAX_VALUE
    }
}
