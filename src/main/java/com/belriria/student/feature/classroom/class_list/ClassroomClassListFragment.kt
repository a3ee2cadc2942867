/*
 * Shows the class list in a RecyclerView fed by the view model's items and reacts to the view
 * model's actions. A row tap goes to onItemClick, which calls the view model. The view model
 * answers through its action channel, and onAction starts the class screen or shows the join
 * sheet. ClassListDiff matches rows across updates, and ClassRowBinder creates and fills the two
 * row kinds.
 */
package com.belriria.student.feature.classroom.class_list

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.callbacks2.ClassroomActivityArgs
import app.databinding.ClassListItemBinding
import com.belriria.student.BR
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import com.belriria.student.feature.classroom.join.ClassroomJoinFragment
import com.belriria.student.feature.classroom.parent.ClassroomActivity
import extensions.observe
import list.ItemViewBinder
import list.MvvmListAdapter
import list.bindAdapter

/** The user's classes: a tap opens the class's screen; the last row joins a class by its code. */
class ClassroomClassListFragment : BaseFragment() {
    /**
     * A lateinit property, so it must be assigned before onViewCreated reads it.
     */
    override lateinit var viewModel: ClassListViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_class_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list is bound with the view lifecycle's scope rather than the fragment's, so its
        // updates follow this view, and a recreated view binds afresh.
        view.requireViewById<RecyclerView>(R.id.class_list).bindAdapter(
            viewLifecycleOwner.lifecycleScope, viewModel.items,
            MvvmListAdapter(ClassListDiff, ::onItemClick, view = ClassRowBinder),
        )
        // Opening a screen needs a context and the child fragment manager, which only the fragment
        // holds, so the view model's requests arrive here as actions.
        observe { viewModel.actions.collect(::onAction) }
    }

    /**
     * Routes a tap by row kind: an Entry reports its class, and the Join row asks for the join
     * form.
     */
    private fun onItemClick(item: ClassListItem) = when (item) {
        is ClassListItem.Entry -> viewModel.onClassClick(item)
        ClassListItem.Join -> viewModel.onJoinClick()
    }

    /**
     * A class opens as a new activity with the class in its extras, which ClassroomActivity reads
     * back through ClassroomActivityArgs.fromBundle. The join form is a sheet owned by this
     * fragment's child fragment manager and is shown without a tag.
     */
    private fun onAction(action: ClassListAction) {
        when (action) {
            is ClassListAction.OpenClass -> startActivity(
                Intent(requireContext(), ClassroomActivity::class.java).putExtras(ClassroomActivityArgs(action.classroomClass).toBundle())
            )
            ClassListAction.OpenJoin -> ClassroomJoinFragment().show(childFragmentManager, null)
        }
    }
}

/**
 * Class rows match by class id, so a class whose shown values changed is redrawn in place rather
 * than removed and inserted, while the Join row matches only itself. Example: an old Entry with id
 * 7 and a new Entry with id 7 but another name are the same item; their contents differ, so that
 * row is rebound.
 */
private object ClassListDiff : DiffUtil.ItemCallback<ClassListItem>() {
    override fun areItemsTheSame(oldItem: ClassListItem, newItem: ClassListItem) =
        if (oldItem is ClassListItem.Entry && newItem is ClassListItem.Entry) oldItem.classroomClass.id == newItem.classroomClass.id
        else oldItem == newItem

    /**
     * Content equality is the rows' own equals, so any change in a row rebinds it.
     */
    override fun areContentsTheSame(oldItem: ClassListItem, newItem: ClassListItem) = oldItem == newItem
}

/** A class's row, drawn by ClassListItemBinding (its name, its teacher's e-mail, its pending assignments), or the join row. */
private object ClassRowBinder : ItemViewBinder<ClassListItem> {
    /**
     * Two view types, 0 for a class row and 1 for the Join row; create and bind both rely on this
     * split.
     */
    override fun viewType(item: ClassListItem): Int = if (item is ClassListItem.Entry) 0 else 1

    override fun create(parent: ViewGroup, viewType: Int): View = if (viewType == 0) {
        // The data-binding layout's root is returned, and bind later finds the binding again from
        // that view.
        DataBindingUtil.inflate<ClassListItemBinding>(LayoutInflater.from(parent.context), R.layout.item_class_list, parent, false).root
    } else TextView(parent.context).apply {
        // The row is full width and as tall as its text; padding is in pixels, 32 left and right
        // and 24 top and bottom.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(32, 24, 32, 24)
    }

    override fun bind(view: View, item: ClassListItem) {
        when (item) {
            is ClassListItem.Entry -> DataBindingUtil.getBinding<ClassListItemBinding>(view)!!.run {
                setVariable(BR.item, item)
                // Applies the new item at once, so a recycled row shows the new class before it is
                // drawn.
                executePendingBindings()
            }
            // The Join row's view is the TextView made in create, so the cast holds.
            ClassListItem.Join -> (view as TextView).text = view.context.getString(R.string.classroom_join_class)
        }
    }
}
