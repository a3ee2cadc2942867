package com.belriria.student.feature.classroom.class_list

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.callbacks2.ClassroomActivityArgs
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
    override lateinit var viewModel: ClassListViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_class_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.requireViewById<RecyclerView>(R.id.class_list).bindAdapter(
            viewLifecycleOwner.lifecycleScope, viewModel.items,
            MvvmListAdapter(ClassListDiff, ::onItemClick, view = ClassRowBinder),
        )
        observe { viewModel.actions.collect(::onAction) }
    }

    private fun onItemClick(item: ClassListItem) = when (item) {
        is ClassListItem.Entry -> viewModel.onClassClick(item)
        ClassListItem.Join -> viewModel.onJoinClick()
    }

    private fun onAction(action: ClassListAction) {
        when (action) {
            is ClassListAction.OpenClass -> startActivity(
                Intent(requireContext(), ClassroomActivity::class.java).putExtras(ClassroomActivityArgs(action.classroomClass).toBundle())
            )
            ClassListAction.OpenJoin -> ClassroomJoinFragment().show(childFragmentManager, null)
        }
    }
}

private object ClassListDiff : DiffUtil.ItemCallback<ClassListItem>() {
    override fun areItemsTheSame(oldItem: ClassListItem, newItem: ClassListItem) =
        if (oldItem is ClassListItem.Entry && newItem is ClassListItem.Entry) oldItem.classroomClass.id == newItem.classroomClass.id
        else oldItem == newItem

    override fun areContentsTheSame(oldItem: ClassListItem, newItem: ClassListItem) = oldItem == newItem
}

/** A class's row (its name, its teacher and its pending assignments), or the join row. */
private object ClassRowBinder : ItemViewBinder<ClassListItem> {
    override fun create(parent: ViewGroup, viewType: Int): View = TextView(parent.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(32, 24, 32, 24)
    }

    override fun bind(view: View, item: ClassListItem) {
        (view as TextView).text = when (item) {
            is ClassListItem.Entry -> with(item.classroomClass) {
                view.context.getString(R.string.classroom_list_item, name, teacher.name, pendingAssignments)
            }
            ClassListItem.Join -> view.context.getString(R.string.classroom_join_class)
        }
    }
}
