/*
 * Stands in for generated code: the bindings of a practice lesson list's rows (ViewHolderFactory kind 1): a lesson
 * row (practice_lesson_item) with its card included (practice_lesson_card), and the level header
 * (practice_lesson_header). No binding expression reads their views; LessonBinder fills them.
 */
package app.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.belriria.student.R

class PracticeLessonItemBinding(bindingComponent: DataBindingComponent?, root: View) : HolderBinding(bindingComponent, root) {
    val includedLayout: PracticeLessonCardBinding =
        DataBindingUtil.bind(root.findViewById<View>(R.id.included_layout)!!)!!
}

class PracticeLessonCardBinding(bindingComponent: DataBindingComponent?, root: View) : HolderBinding(bindingComponent, root)

class PracticeLessonHeaderBinding(bindingComponent: DataBindingComponent?, root: View) : HolderBinding(bindingComponent, root)
