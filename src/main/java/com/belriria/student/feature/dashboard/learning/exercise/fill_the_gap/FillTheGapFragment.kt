/*
 * Hosts the fill-the-gap exercise screen. It inflates a data-binding layout and wires the exercise
 * and shared view models into it. It binds the answer cards to a list with tap and drag handling,
 * and shows the current tip in the title. A drag meta-info state flow is zeroed whenever the drag
 * state leaves ACTIVE and refreshed from title layout changes. The binding exists only from
 * onCreateView until the end of onDestroyView, and every getBinding call must fall inside that
 * window.
 */
package com.belriria.student.feature.dashboard.learning.exercise.fill_the_gap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import audio.setupAudioPlayer
import bottomsheet.DefaultBottomSheetMode
import bottomsheet.bindToLifecycle
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.exercise.common.BaseExerciseFragment
import app.databinding.ExerciseFillTheGapBindingBase
import decoration.SpacingItemDecoration
import diff.ItemDiffCallback
import exercise.ExerciseLogger
import fillthegap.AnswerDragHelper
import fillthegap.DragMetaInfo
import fillthegap.FillTheGapContextProvider
import fillthegap.FillTheGapFragmentArgs
import fillthegap.FillTheGapViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import layout.createAnswersLayoutManager
import learning.SharedExerciseViewModel
import recycler.ItemAdapter
import recycler.addDecoration
import recycler.bindItems
import recycler.setupDragHandling
import viewlifecycle.repeatOnViewLifecycle

class FillTheGapFragment : BaseExerciseFragment<FillTheGapViewModel>() {

    @Inject
    override lateinit var viewModel: FillTheGapViewModel

    @Inject
    override lateinit var sharedViewModel: SharedExerciseViewModel

    @Inject
    lateinit var exerciseLogger: ExerciseLogger

    @Inject
    lateinit var fillTheGapContextProvider: FillTheGapContextProvider

    private val args: FillTheGapFragmentArgs by navArgs()
    /**
     * Set in onCreateView and cleared in onDestroyView; getBinding uses !!, so any call outside
     * that span throws NullPointerException.
     */
    private var currentBinding: ExerciseFillTheGapBindingBase? = null

    /**
     * Holds half the root height, the title height and a y coordinate, built by
     * updateDragMetaInfo; all three are zero while no drag is active.
     */
    private val dragMetaInfo: MutableStateFlow<DragMetaInfo> =
        MutableStateFlow(DragMetaInfo(0, 0, 0))

    override val startTime: Long
        get() = args.startTime

    override val timeLimit: Long
        get() = args.timeLimit

    fun getBinding(): ExerciseFillTheGapBindingBase = currentBinding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any view exists, so the provider gets the fragment's context on each
        // fragment creation, including recreation.
        fillTheGapContextProvider.updateContext(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        currentBinding = DataBindingUtil.inflate(inflater, R.layout.exercise_fill_the_gap, container, false)
        getBinding().run {
            // Using the view lifecycle means bound observers stop with the view rather than with
            // the longer-lived fragment.
            lifecycleOwner = viewLifecycleOwner
            setExerciseViewModel(this@FillTheGapFragment.viewModel)
            setPlayerViewModel(this@FillTheGapFragment.sharedViewModel)
            setMeta(this@FillTheGapFragment.viewModel.meta)
            audioPlayer.setViewModel(this@FillTheGapFragment.viewModel)
            BottomSheetBehavior.from(bottomSheet).run {
                disableShapeAnimations()
                bindToLifecycle(viewLifecycleOwner, DefaultBottomSheetMode)
            }
        }

        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The title is hidden while the binding still exists; after the next line every getBinding
        // call throws.
        getBinding().title.isVisible = false
        currentBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A non-null bundle means the fragment is being rebuilt from saved state, so the view
        // model is told before the list and collectors are bound.
        if (savedInstanceState != null) {
            viewModel.onStateRestored()
        }

        getBinding().run {
            answerList.bindItems(
                scope = viewLifecycleOwner.lifecycleScope,
                items = this@FillTheGapFragment.viewModel.answers,
                adapter = ItemAdapter(
                    ItemDiffCallback(),
                    { this@FillTheGapFragment.viewModel.onCardTapped(it) }
                ),
                layoutManager = createAnswersLayoutManager(answerList.context)
            )
            answerList.addDecoration(SpacingItemDecoration(0, 8))
            // Drag handling is tied to the view lifecycle and driven by an AnswerDragHelper built
            // on this same list.
            answerList.setupDragHandling(viewLifecycleOwner, null, AnswerDragHelper(answerList))

            setupAudioPlayer(audioPlayer, this@FillTheGapFragment.viewModel)

            repeatOnViewLifecycle {
                this@FillTheGapFragment.viewModel.dragState.collect {
                    // Every state other than ACTIVE zeroes the meta info, so offsets from a
                    // finished drag do not carry into the next one.
                    if (it != FillTheGapViewModel.DragState.ACTIVE) {
                        this@FillTheGapFragment.dragMetaInfo.value = DragMetaInfo(0, 0, 0)
                    }
                }
            }

            // toInt truncates the pixel dimension, so 12.7 becomes 12.
            val offset =
                requireContext().resources.getDimension(R.dimen.fill_the_gap__drag_offset).toInt()
            // Both calls overwrite the same flow value, so the bottom-based one is what remains.
            // For example, top 100, bottom 160 and offset 20 leave editTextY at 180.
            title.addOnLayoutChangeListener { _, _, top, _, bottom, _, _, _, _ ->
                updateDragMetaInfo(this@FillTheGapFragment, top + offset)
                updateDragMetaInfo(this@FillTheGapFragment, bottom + offset)
            }

            repeatOnViewLifecycle {
                this@FillTheGapFragment.viewModel.currentTip.collect { tip ->
                    title.text = tip
                    // A null tip hides the title instead of showing empty text.
                    title.isVisible = tip != null
                }
            }
        }
    }

    companion object {
        //let fragment know about dragged card height to offset its y coordinate
        @JvmStatic
        fun updateDragMetaInfo(fragment: FillTheGapFragment, editTextY: Int) = with(fragment) {
            // Integer division halves the root height, so a height of 1081 gives 540. getBinding
            // throws if called after the view is destroyed.
            dragMetaInfo.value = DragMetaInfo(getBinding().root.height / 2, getBinding().title.height, editTextY)
        }
    }
}
