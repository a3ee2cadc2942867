package app.list

import androidx.databinding.ViewDataBinding
import recycler.ItemViewHolder

/** The data-bound list row under the name ViewHolderFactory gives it: an [ItemViewHolder] of any binding. */
typealias BoundMVVMViewHolder = ItemViewHolder<(Any?, Any?) -> Any?, ViewDataBinding>
