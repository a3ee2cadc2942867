package diff

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil

/** Rows of equal items are the same row; any change redraws it. */
class ListItemDiffCallback<T : Any> : DiffUtil.ItemCallback<T>() {
    @SuppressLint("DiffUtilEquals")
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem
}
