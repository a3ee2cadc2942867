/*
 * Binds one chatbot expression to a row by setting its message text, a name text, and the row
 * background chosen from the expression's background type. Setting the item through setVariable
 * marks bit 0x1, and invalidateAll marks bit 0x2. executeBindings takes and clears those bits
 * under the lock, and if either bit was set it writes all three views together. A null item clears
 * both texts and removes the background. Dirty bits are only read or written inside
 * synchronized(this), so a setter on one thread and the rebind pass on another do not lose each
 * other's marks.
 */
package app.databinding

import com.belriria.student.BR
import android.content.Context
import android.util.SparseIntArray
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import app.chatbot.callbacks.BackgroundType
import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotExpression
import kotlin.NoWhenBranchMatchedException

public class ChatbotExpressionBinding private constructor(
    component: DataBindingComponent?,
    view: View,
    os: Array<Any?>
) : ChatbotBinding(component, view, os[1] as TextView, os[2] as TextView) {
    private val boundView0: ConstraintLayout
    private var dirtyFlags: Long = -1L

    public constructor(component: DataBindingComponent?, view: View) :
        this(component, view, ViewDataBinding.mapBindings(component, view, 3, sIncludes, sViewsWithIds))

    init {
        this.messageView.setTag(null)
        this.boundView0 = os[0] as ConstraintLayout
        this.boundView0.setTag(null)
        this.nameView.setTag(null)
        this.setRootTag(view)
        // Leaves bit 0x2 pending, so the first executeBindings writes every view even if no item
        // has been set yet.
        invalidateAll()
    }
    public override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            // Any set bit, whether from the item setter or a full refresh, counts as pending work.
            if (dirtyFlags != 0L) {
                return true
            }
        }
        return false
    }
    public override fun invalidateAll() {
        synchronized(this) {
            // Assigned rather than or-ed, because a full refresh supersedes any partial mark, and
            // 0x2 alone is enough since the bind mask 0x3 includes it.
            dirtyFlags = 0x2
        }
        requestRebind();
    }
    public override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        // No observable fields are registered, so field changes never schedule a rebind.
        return false
    }

    /**
     * Generic variable setter. The item id's value is cast to the expression type, so another type
     * fails the cast; other ids are reported as not handled.
     */
    public override fun setVariable(variableId: Int, value: Any?): Boolean {
        if (variableId != BR.item) return false
        this.expression = value as ChatbotExpression?
        synchronized(this) {
            dirtyFlags = dirtyFlags or 0x1
        }
        notifyPropertyChanged(BR.item)
        super.requestRebind()
        return true
    }

    public override fun executeBindings(): Unit {
        var dirtyFlagsV: Long
        synchronized(this) {
            // Read and clear dirty flags
            dirtyFlagsV = this.dirtyFlags
            this.dirtyFlags = 0
        }
        val expression = this.expression
        // True when the item changed (0x1) or a full refresh was asked for (0x2); both cases lead
        // to the same complete write of all three views.
        val dirtyFlagsB = dirtyFlagsV and 0x3L != 0L
        val expressionText: String?
        val bgType: BackgroundType?
        val translation: String?
        if (dirtyFlagsB && expression != null) {
            expressionText = expression.expression
            bgType = expression.bgType
            translation = expression.translation
        } else {
            // A null item yields null for every value, which clears both texts and the background
            // below.
            expressionText = null
            bgType = null
            translation = null
        }
        if (dirtyFlagsB) {
            TextViewBindingAdapter.setText(this.messageView, expressionText)
            val boundView0: View = this.boundView0
            val context: Context = boundView0.getContext()
            // Each background type selects its own drawable literal. For example, bgType LAST
            // picks the third literal listed, and a null type leaves drawableId null.
            val drawableId = when (bgType) {
                BackgroundType.FIRST -> 2131231086
                BackgroundType.NORMAL -> 2131231088
                BackgroundType.LAST -> 2131231087
                null -> null
                else -> throw NoWhenBranchMatchedException()
            }
            // A null id passes null to setBackground, which removes any background left from the
            // previous binding.
            boundView0.setBackground(drawableId?.let { ContextCompat.getDrawable(context, it) })
            TextViewBindingAdapter.setText(this.nameView, translation)
        }
    }
    public companion object {
        /**
         * No included layouts and no extra id-to-slot entries exist for this layout.
         */
        @JvmStatic private val sIncludes: ViewDataBinding.IncludedLayouts?
        @JvmStatic private val sViewsWithIds: SparseIntArray?
        init {
            sIncludes = null
            sViewsWithIds = null
        }
    }
}
