/*
 * Gives each grid cell side insets that share one gap between neighbours, so every column ends up
 * equally wide, and puts a full gap under each cell.
 */
package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Even gaps of [spacingDp] between the cells of a grid of [spanCount] columns. */
class GridSpacingItemDecoration(private val spanCount: Int, private val spacingDp: Int = 8) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val spacing = (spacingDp * view.resources.displayMetrics.density).toInt()
        val column = parent.getChildAdapterPosition(view) % spanCount
        // With spacing 24 and spanCount 3, the left and right insets are 0 and 16, 8 and 8, and 16
        // and 0, so each neighbour pair adds up to 24.
        outRect.left = spacing * column / spanCount
        outRect.right = spacing - spacing * (column + 1) / spanCount
        outRect.bottom = spacing
    }
}
