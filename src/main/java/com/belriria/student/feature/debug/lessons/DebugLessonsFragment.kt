/*
 * Shows a selectable list of debug lesson types and starts the chosen lesson. The mode from the
 * navigation arguments goes to the view model in onCreate, before any view exists, so the list is
 * already filled when onCreateView binds the recycler view to typeList. Start requests come back
 * from the view model as StartLesson commands. NavigationCollector turns each one into a lesson
 * launch, using the id of the item selected at that moment.
 */
package com.belriria.student.feature.debug.lessons

import app.feature.languagechooser.ScreenCallback2
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import com.belriria.student.model.core.DebugLesson
import com.belriria.student.model.core.LessonType
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterIsInstance
import databinding.DebugLessonsBinding
import diff.ListItemDiffCallback
import lifecycle.launchAndRepeatWithViewLifecycle
import navigation.startLesson
import recycler.ListItemAdapter
import recycler.setupWithFlow
import javax.inject.Inject

class DebugLessonsFragment : BaseFragment() {

    @Inject
    override lateinit var viewModel: DebugLessonsViewModel

    private val args by navArgs<DebugLessonsFragmentArgs>()
    /**
     * Held only while the view exists and cleared in onDestroyView, so the fragment does not keep
     * a destroyed view hierarchy alive.
     */
    private var currentBinding: DebugLessonsBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment instance rather than on every view recreation, so returning from
        // the back stack does not rebuild the list or reset the stored mode.
        viewModel.setMode(args.mode)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<DebugLessonsBinding>(inflater, R.layout.debug_lessons, container, false)
        currentBinding = binding
        binding.viewModel = viewModel
        // Lets binding expressions in the layout observe lifecycle-aware data only while this view
        // is alive.
        binding.lifecycleOwner = viewLifecycleOwner

        // Rows come from typeList and are laid out vertically; the click lambda receives the
        // tapped TypeItem.
        binding.recyclerView.setupWithFlow(
            viewLifecycleOwner.lifecycleScope,
            viewModel.typeList,
            ListItemAdapter(ListItemDiffCallback<TypeItem>()) { item: TypeItem ->
                ScreenCallback2(this, 3).invoke(item, null)
            },
            false,
            LinearLayoutManager(requireContext())
        )

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        currentBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        launchAndRepeatWithViewLifecycle {
            // Only StartLesson commands act here; any other NavigationCommand subtype is read from
            // the flow and dropped.
            viewModel.navigationCommand
                .filterIsInstance<NavigationCommand.StartLesson>()
                .collect(NavigationCollector(this@DebugLessonsFragment))
        }

    }


    /**
     * Maps a StartLesson command to a lesson launch. An item must already be selected when the
     * command arrives, because the selection is read with !!. EXERCISE_LESSON becomes an
     * audio/video lesson, and any other DebugLesson becomes a chat bot lesson.
     */
    class NavigationCollector(private val fragment: DebugLessonsFragment) :
        FlowCollector<NavigationCommand.StartLesson> {

        override suspend fun emit(value: NavigationCommand.StartLesson) {
            startLesson(
                fragment.requireActivity(), LessonArguments(
                    fragment.viewModel.selectedItem.value!!.id,
                    if (value.lesson == DebugLesson.EXERCISE_LESSON) LessonType.AUDIO_VIDEO_LESSON
                    else LessonType.CHAT_BOT
                )
            )
        }
    }
}
