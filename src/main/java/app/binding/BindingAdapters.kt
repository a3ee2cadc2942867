package app.binding

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.belriria.student.R
import com.belriria.student.model.core.LessonType
import com.google.android.material.progressindicator.LinearProgressIndicator
import lessondata.LessonProgressState

/** Adapters of the lesson player's bindings. */
object BindingAdapters {
    /** Chat lessons have the chat background; every other lesson the lesson background. No type leaves it. */
    @JvmStatic
    fun setLessonType(view: View, lessonType: LessonType?) {
        lessonType ?: return
        view.setBackgroundResource(
            when (lessonType) {
                LessonType.CHAT_BOT, LessonType.AI_CHAT_BOT -> R.color.ai_chat_background
                else -> R.color.lesson_background
            }
        )
    }

    /** The bar shows the exercises done of all. */
    @JvmStatic
    fun setLessonUiModel(view: LinearProgressIndicator, progress: LessonProgressState?) {
        progress ?: return
        view.max = maxOf(progress.total, 1)
        view.progress = progress.done
    }

    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** The frame's label (its first child) shows [text]. */
    @JvmStatic
    fun setText(view: FrameLayout, text: String?) {
        (view.getChildAt(0) as? TextView)?.text = text
    }

    @JvmStatic
    fun setEnabled(view: View, enabled: Boolean) {
        view.isEnabled = enabled
    }

    @JvmStatic
    fun setHintText(view: TextView, hint: String?) {
        view.hint = hint
    }
}
