package decoration

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

/** A divider between the rows of a vertical list. */
class ListItemDecoration(context: Context) : DividerItemDecoration(context, RecyclerView.VERTICAL)
