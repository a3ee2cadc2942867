/*
 * Stands in for generated code: the base binding of layout lesson_intro (the intro a kind of lesson shows once;
 * its binding is LessonIntroBinding).
 */
package app.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.belriria.student.custom_view.button.CustomButton
import com.belriria.student.model.learning.lesson.LessonIntroArgs
import com.google.android.material.imageview.ShapeableImageView

abstract class LessonIntroBindingBase(
    bindingComponent: DataBindingComponent?,
    root: View,
    @JvmField val button: CustomButton,
    @JvmField val titleText: TextView,
    @JvmField val subtitleText: TextView,
    @JvmField val iconImage: ShapeableImageView,
) : ViewDataBinding(bindingComponent, root, 0) {
    @JvmField protected var lessonIntroArgs: LessonIntroArgs? = null

    abstract fun setLessonIntroArgs(lessonIntroArgs: LessonIntroArgs?)
}
