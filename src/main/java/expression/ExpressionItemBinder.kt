/*
 * Builds the expression list's rows in code: a text view that fills the width, plus a star and a
 * sound button on FilterChoice rows. viewType picks one of the two layouts, create builds it, and
 * bind fills the text and wires up the buttons.
 */
package expression

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.practice.expression_item.ExpressionItem
import com.belriria.student.R
import list.ItemViewBinder
import recycler.sendItemAction

/**
 * Draws an expression list's rows: an expression with its translation, its star and its sound button;
 * a skeleton, divider, empty-list text or loading footer otherwise.
 */
object ExpressionItemBinder : ItemViewBinder<ExpressionItem> {
    private const val ROW = 1
    private const val OTHER = 0

    /**
     * Only FilterChoice items get the layout with buttons. bind looks those buttons up with !!, so
     * the view type must match the item.
     */
    override fun viewType(item: ExpressionItem): Int = if (item is ExpressionItem.FilterChoice) ROW else OTHER

    override fun create(parent: ViewGroup, viewType: Int): View {
        val context = parent.context
        val text = TextView(context).apply {
            id = R.id.expression_text
            // Width 0 with weight 1 makes the text take whatever width the buttons leave.
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // These padding values are raw pixels, not dp.
            setPadding(32, 24, 32, 24)
            addView(text)
            if (viewType == ROW) {
                addView(TextView(context).apply { id = R.id.expression_favourite_button; setPadding(24, 0, 24, 0) })
                addView(TextView(context).apply { id = R.id.expression_sound_button; setText(R.string.expression_sound) })
            }
        }
    }

    /**
     * Views are recycled, so bind sets every listener again, which replaces the ones for the
     * previous item.
     */
    override fun bind(view: View, item: ExpressionItem) {
        val text = view.findViewById<TextView>(R.id.expression_text)!!
        when (item) {
            is ExpressionItem.FilterChoice -> {
                text.text = view.context.getString(R.string.expression_row, item.expression.expression, item.expression.translation)
                view.findViewById<TextView>(R.id.expression_favourite_button)!!.apply {
                    this.text = if (item.expression.isFavourite) "\u2605" else "\u2606"
                    // isSelected mirrors the favourite state for drawables that depend on the
                    // selected state.
                    isSelected = item.expression.isFavourite
                    // The context flag tells the two taps apart: false for the star, true for the
                    // sound button.
                    setOnClickListener { it.sendItemAction(item, context = false) }
                }
                view.findViewById<View>(R.id.expression_sound_button)!!
                    .setOnClickListener { it.sendItemAction(item, context = true) }
            }
            is ExpressionItem.TextCardItem -> text.setText(R.string.expression_list_empty)
            is ExpressionItem.SkeletonItem, ExpressionItem.Loading -> text.text = "\u2026"
            is ExpressionItem.Divider -> text.text = ""
        }
    }
}
