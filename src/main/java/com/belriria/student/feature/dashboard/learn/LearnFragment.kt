package com.belriria.student.feature.dashboard.learn

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import extensions.observe

/** The dashboard's Learn tab: the current level's sections and lessons over [LearnViewModelImpl]. */
class LearnFragment : BaseFragment() {
    override lateinit var viewModel: LearnViewModelImpl

    private val adapter = LearnAdapter { viewModel.onItemAction(it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            id = R.id.learnList
            layoutManager = LinearLayoutManager(context)
            adapter = this@LearnFragment.adapter
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observe { viewModel.levelContentItems.collect { adapter.items = it } }
        observe { viewModel.actions.collect(::onAction) }
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    override fun onPause() {
        viewModel.onPause()
        super.onPause()
    }

    private fun onAction(action: Action) {
        when (action) {
            else -> Unit
        }
    }
}
