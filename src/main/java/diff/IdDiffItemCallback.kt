package diff

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import auth.state.HasId

/** Items are the same row when their ids are equal; the row is rebound when they differ otherwise. */
class IdDiffItemCallback<T : HasId> : DiffUtil.ItemCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = oldItem.id == newItem.id

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem
}
