/*
 * Stands in for generated code: the binding of layout conversation_guide, the conversation guide sheet's list.
 */
package databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import app.databinding.HolderBinding
import com.belriria.student.R
import conversationguide.ConversationGuideViewModel

class ConversationGuideBinding(bindingComponent: DataBindingComponent?, root: View) : HolderBinding(bindingComponent, root) {
    val recyclerView: RecyclerView = root.findViewById<RecyclerView>(R.id.conversation_guide_list)!!
    var viewModel: ConversationGuideViewModel? = null
}
