package diff

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil

/** Items are the same when equal: the lists hold data classes. */
class ItemDiffCallback<T : Any> : DiffUtil.ItemCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem
}
