/*
 * Stands in for generated code: the binding of layout conversation_speed, the chatbot speed sheet's list.
 */
package databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import app.databinding.HolderBinding
import com.belriria.student.R
import conversationspeed.ConversationSpeedViewModel

class ConversationSpeedBinding(bindingComponent: DataBindingComponent?, root: View) : HolderBinding(bindingComponent, root) {
    val recyclerView: RecyclerView = root.findViewById<RecyclerView>(R.id.conversation_speed_list)!!
    var viewModel: ConversationSpeedViewModel? = null
}
