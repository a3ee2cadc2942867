/*
 * Stands in for generated code: the base binding of layout exercise_match_the_pairs (its instructions, the
 * answers to put in and the list of pairs).
 */
package app.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import app.lesson.coroutines.LessonSharedViewModel
import com.belriria.student.custom_view.tag_cloud.AnswersView
import ralrivan.MatchThePairsViewModel

abstract class MatchThePairsBindingBase(
    bindingComponent: DataBindingComponent?,
    root: View,
    @JvmField val answersView: AnswersView,
    @JvmField val instructionsView: TextView,
    @JvmField val matchesList: RecyclerView,
) : ViewDataBinding(bindingComponent, root, 2) {
    @JvmField protected var exerciseViewModel: MatchThePairsViewModel? = null
    @JvmField protected var questionViewModel: LessonSharedViewModel? = null

    abstract fun setExerciseViewModel(exerciseViewModel: MatchThePairsViewModel?)
    abstract fun setQuestionViewModel(questionViewModel: LessonSharedViewModel?)
}
