/*
 * Stands in for generated code: the binding of layout dropdown_notification_hud, the lesson's drop-down notification bar.
 */
package app.databinding

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.databinding.DataBindingComponent
import com.belriria.student.R
import notification.LessonProgress
import progress.ChatbotProgressModel

class RenvaRioHudBinding(bindingComponent: DataBindingComponent?, root: View) : HolderBinding(bindingComponent, root) {
    private val title: TextView? = root.findViewById(R.id.renva_rio_title)
    private val message: TextView? = root.findViewById(R.id.renva_rio_message)

    /** The banner's texts: its title (none: hidden) and its message. */
    var hud: LessonProgress? = null
        set(value) {
            field = value
            title?.text = value?.title
            title?.isVisible = value?.title != null
            message?.text = value?.message
        }

    /** The banner's content, as a screen with a HUD sets it. */
    fun setNotification(notification: LessonProgress?) {
        hud = notification
    }

    /** The chat's goals reached of all, which the chat screen's banner holds. */
    private var progressModel: ChatbotProgressModel? = null

    fun setProgressModel(progressModel: ChatbotProgressModel?) {
        this.progressModel = progressModel
    }
}
