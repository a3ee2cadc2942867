/*
 * Shows a classroom group's assignments in a scrolling list. onCreate initialises the view model
 * from navigation arguments. The binding exists only between onCreateView and onDestroyView, and
 * the list is wired up after the view is created. Assignments reload on every onStart and again
 * through the list's second scroll callback.
 */
package com.belriria.student.feature.classroom.assignments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import assignments.AssignmentsFragmentArgs
import feature.classroom.assignments.AssignmentsViewModel
import app.callbacks2.ClassroomView
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import databinding.FragmentAssignmentsBinding
import lifecycle.launchOnViewCreated
import lifecycle.launchOnViewStarted
import list.MvvmListAdapter
import list.addScrollCallbacks
import list.bindAdapter

class AssignmentsFragment : BaseFragment() {
    private val args: AssignmentsFragmentArgs by navArgs()

    private val diffCallback = AssignmentsDiffCallback()
    override lateinit var viewModel: AssignmentsViewModel

    private var _binding: FragmentAssignmentsBinding? = null
    /**
     * This throws if read before onCreateView or after onDestroyView, because _binding is null
     * there.
     */
    val binding: FragmentAssignmentsBinding get() = _binding!!


    lateinit var viewModelFactory: ClassroomView.Factory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // viewModel is lateinit and must already be assigned here, or this line throws
        // UninitializedPropertyAccessException.
        viewModel.init(args.groupId, args.groupName, args.assignmentCodeExam)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DataBindingUtil.inflate(inflater, R.layout.fragment_assignments, container, false)
        binding.apply {
            // Using the view's lifecycle rather than the fragment's stops bound data from updating
            // a destroyed view.
            lifecycleOwner = viewLifecycleOwner
            viewModel = this@AssignmentsFragment.viewModel
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is detached before the binding is dropped, so the RecyclerView no longer
        // holds the adapter and its view holders.
        binding.recyclerView.adapter = null
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        viewModel.loadAssignments()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Posting delays list setup until the RecyclerView's current layout pass has finished.
        binding.recyclerView.post { setUpAssignmentList() }
        launchOnViewStarted { viewModel.observeAssignmentEvents(this@AssignmentsFragment) }
        launchOnViewCreated { viewModel.observeAssignmentsLoading(this@AssignmentsFragment) }
    }

    private fun setUpAssignmentList() {
        val recyclerView = binding.recyclerView
        // The adapter diffs rows with diffCallback, keys them by assignment id and sends row
        // clicks to onAssignmentClicked.
        recyclerView.bindAdapter(
                viewLifecycleOwner.lifecycleScope,
                viewModel.assignments,
                MvvmListAdapter(
                    diffCallback,
                    { assignment -> viewModel.onAssignmentClicked(assignment) },
                    { assignment -> assignment.id },
                    AssignmentRowBinder
                )
            )
        recyclerView.addScrollCallbacks(
                    viewLifecycleOwner,
                    { position, childCount, itemCount ->
                        viewModel.onListScrolled(position, childCount, itemCount)
                    },
                    {
                        // This is the same reload that onStart and refresh trigger.
                        viewModel.loadAssignments()
                    }
                )
    }

    companion object {
        /** Loads the assignments again, as the list's second scroll callback does (SwitchRunnable's last kind). */
        @JvmStatic
        fun refresh(fragment: AssignmentsFragment?) {
            // This throws NullPointerException when fragment is null.
            fragment!!.viewModel.loadAssignments()
        }
    }
}
