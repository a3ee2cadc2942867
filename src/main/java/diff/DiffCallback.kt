package diff

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil

/** Diffs list items by equality: the same item when equal, and then the same contents. */
class DiffCallback<T : Any> : DiffUtil.ItemCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem
}
