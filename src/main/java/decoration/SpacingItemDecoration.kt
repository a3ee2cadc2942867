/*
 * Puts a gap before every item except the first, so neither end of the list gets extra space.
 */
package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spaces the rows of a list: [spacingDp] between items, along [orientation] (RecyclerView.VERTICAL = 1). */
class SpacingItemDecoration(private val orientation: Int, private val spacingDp: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) == 0) return
        // Converts dp to pixels and truncates, so 8 dp at density 2.5 gives 20 px.
        val spacing = (spacingDp * view.resources.displayMetrics.density).toInt()
        if (orientation == RecyclerView.VERTICAL) outRect.top = spacing else outRect.left = spacing
    }
}
