package layout

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** The answer cards, three a row. */
fun createAnswersLayoutManager(context: Context): RecyclerView.LayoutManager = GridLayoutManager(context, 3)
