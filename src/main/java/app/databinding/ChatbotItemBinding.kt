/*
 * Binds one chatbot message row, applying the message's highlight state to the text colors, the
 * row background and the help button. The setters record what changed as bits in a mask and
 * request a rebind. executeBindings reads and clears the mask under a lock, then updates only the
 * views whose bits are set. A click on the help button comes back through a ClickListener into
 * onClick, which passes the current item's action to the view model.
 */
package app.databinding

import com.belriria.student.BR
import actions.ChatbotAction
import app.bindingadapters.ViewBindingAdapters
import android.util.SparseIntArray
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import app.callback.ClickListener
import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotViewModel
import com.belriria.student.feature.dashboard.learning.chatbot.messages.ChatbotMessage

/**
 * The mapped array holds the root linear layout at index 0, the message text at 1 and the help
 * button at 2; the last two go to the base class.
 */
class ChatbotItemBinding private constructor(component:DataBindingComponent?, view:View, bindings:Array<Any?>):ChatbotHelpBinding(component, view, bindings[1] as TextView, bindings[2] as ImageButton), ClickListener.ClickHandler {

    /**
     * mapBindings walks the view tree for 3 views, with no included layouts and no extra ids.
     */
    constructor(component:DataBindingComponent?, view:View) : this(component, view, ViewDataBinding.mapBindings(component, view, 3, sIncludes, sViewsWithIds))

    /**
     * Bit 0x1 marks the item, 0x2 the view model and 0x4 a full invalidation. It starts as -1 with
     * every bit set until invalidateAll in init replaces it with 0x4.
     */
    private var mDirtyFlags:Long = -1

    private val rootLayout:LinearLayout
    /**
     * Created once with source id 1; clicks on it arrive in onClick.
     */
    private val mCallback7:View.OnClickListener

    init {
        // Clears the tags on the mapped views once mapBindings has located them.
        messageText.setTag(null)
        rootLayout = bindings[0] as LinearLayout
        rootLayout.setTag(null)
        helpButton.setTag(null)
        setRootTag(view)
        mCallback7 = ClickListener(this, 1)
        // Runs last, so the first rebind sees every field assigned.
        invalidateAll()
    }

    /**
     * Sets the item and bit 0x1 for the item id, hands the view model id to setViewModel, and
     * returns false for any other id.
     */
    public override fun setVariable(variableId:Int, variable:Any?):Boolean {
        if (BR.viewModel == variableId) {
            setViewModel(variable as ChatbotViewModel?)
            return true
        }
        if (BR.item != variableId) {
            return false
        }
        this.item = variable as ChatbotMessage?
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x1L
        }
        notifyPropertyChanged(BR.item)
        super.requestRebind()
        return true
    }
    public override fun setViewModel(viewModel:ChatbotViewModel?) {
        this.viewModel = viewModel
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x2L
        }
        notifyPropertyChanged(BR.viewModel)
        super.requestRebind()
    }
    /**
     * sourceId is ignored. Item and view model are read at click time, and nothing happens if
     * either is null.
     */
    override fun onClick(sourceId:Int) {
        var item:ChatbotMessage? = this.item
        var viewModel:ChatbotViewModel? = this.viewModel
        if (viewModel != null) {
            if (item != null) {
                viewModel.onActionSelected(item.action)
            }
        }
    }
    public override fun executeBindings() {
        var itemActionIsHighlighted:Boolean = false
        var dirtyFlags:Long = 0
        synchronized(this) {
            // Snapshot and clear happen together, so bits set during the pass trigger another
            // pass.
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0
        }
        var item:ChatbotMessage? = item
        // 0x5 is the item bit plus the invalidation bit. A null item or null action leaves the
        // highlight false.
        if ((dirtyFlags and 0x5L) != 0L) {
            var itemAction:ChatbotAction? = null
            if (item != null) {
                itemAction = item.action
            }
            if (itemAction != null) {
                itemActionIsHighlighted = itemAction.isHighlighted
            }
        }
        if ((dirtyFlags and 0x5L) != 0L) {
            val messageText:TextView = this.messageText
            // The same color is used for plain text and links, and the false case picks the
            // non-highlighted resources.
            val color = ContextCompat.getColor(messageText.context, if (itemActionIsHighlighted) 2131099684 else 2131099842)
            messageText.setTextColor(color)
            messageText.setLinkTextColor(color)
            val rootLayout:View = this.rootLayout
            rootLayout.setBackground(ContextCompat.getDrawable(rootLayout.context, if (itemActionIsHighlighted) 2131231226 else 2131231227))
            ViewBindingAdapters.bindHighlighted(this.helpButton, itemActionIsHighlighted)
        }
        // The listener reads its data at click time, so it is attached only on invalidation, not
        // on each item change.
        if ((dirtyFlags and 0x4L) != 0L) {
            this.helpButton.setOnClickListener(mCallback7)
        }
    }
    override fun hasPendingBindings():Boolean {
        synchronized(this) {
            if (mDirtyFlags != 0L) {
                return true
            }
        }
        return false
    }
    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x4L
        }
        super.requestRebind()
    }
    /**
     * Always false, because this binding observes no fields.
     */
    public override fun onFieldChange(localFieldId:Int, `object`:Any?, fieldId:Int):Boolean {
        return false
    }


    companion object  {
        private val sIncludes:ViewDataBinding.IncludedLayouts? = null
        private val sViewsWithIds:SparseIntArray? = null
    }

}
