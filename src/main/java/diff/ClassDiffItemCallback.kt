package diff

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil

/** Items are the same row when they are of the same class; the row is rebound when they differ. */
class ClassDiffItemCallback<T : Any> : DiffUtil.ItemCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = oldItem::class == newItem::class

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem
}
