/*
 * Abstract base for image-descriptor exercise screens. The view model is inherited rather than
 * injected here, while the shared view model and a Glide request manager are injected. It inflates
 * the binding and wires both view models into the layout, the expression card and the audio
 * player. It binds the answers to a two-column grid and loads each emitted question image URL into
 * the bottom section's image. It registers global layout listeners on the root and, one posted
 * step later, on the bottom section.
 */
package com.belriria.student.feature.dashboard.learning.exercise.image_descriptor

import app.feature.languagechooser.ScreenCallback2
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import audio.setupAudioPlayer
import com.bumptech.glide.RequestManager
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.exercise.common.BaseExerciseFragment
import com.belriria.student.model.learning.exercise.ImageDescriptorExercise
import databinding.ImageDescriptorBinding
import decoration.GridSpacingItemDecoration
import diff.ItemDiffCallback
import app.imagedescriptor.ImageDescriptorViewModel
import imagedescriptor.ExerciseBottomLayoutListener
import imagedescriptor.RootLayoutListener
import javax.inject.Inject
import learning.SharedExerciseViewModel
import recycler.ItemAdapter
import recycler.addDecoration
import recycler.bindItems
import viewlifecycle.repeatOnViewLifecycle

abstract class ImageDescriptorFragment : BaseExerciseFragment<ImageDescriptorViewModel<out ImageDescriptorExercise>>() {

    @Inject
    override lateinit var sharedViewModel: SharedExerciseViewModel

    @Inject
    lateinit var requestManager: RequestManager

    /**
     * Non-null only between onCreateView and the end of onDestroyView; getBinding throws outside
     * that span.
     */
    private var currentBinding: ImageDescriptorBinding? = null

    fun getBinding(): ImageDescriptorBinding = currentBinding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        currentBinding = DataBindingUtil.inflate(inflater, R.layout.exercise_image_descriptor, container, false)
        getBinding().run {
            lifecycleOwner = viewLifecycleOwner
            setViewModel(this@ImageDescriptorFragment.viewModel)
            setSharedViewModel(this@ImageDescriptorFragment.sharedViewModel)
            exerciseBottom.run {
                expressionCard.setViewModel(this@ImageDescriptorFragment.viewModel)
                audioPlayer.setViewModel(this@ImageDescriptorFragment.viewModel)
                setupAudioPlayer(audioPlayer, this@ImageDescriptorFragment.viewModel)
            }
        }
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getBinding().run {
            // The adapter is detached while the binding still exists, because the next line drops
            // the only reference to it.
            answersRecyclerView.adapter = null
        }
        currentBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getBinding().run {
            val viewModel = this@ImageDescriptorFragment.viewModel
            // Each tap builds a new ScreenCallback2 from the view model and 2, then invokes it
            // with the tapped item and null.
            answersRecyclerView.bindItems(
                scope = viewLifecycleOwner.lifecycleScope,
                items = viewModel.answers,
                adapter = ItemAdapter(
                    ItemDiffCallback(),
                    { ScreenCallback2(viewModel, 2).invoke(it, null) }
                ),
                layoutManager = GridLayoutManager(answersRecyclerView.context, 2)
            )
            // The column count 2 passed here matches the two spans of the grid layout manager.
            answersRecyclerView.addDecoration(GridSpacingItemDecoration(2))
            val imageWithShimmer = exerciseBottom.imageWithShimmer
            val requestManager = this@ImageDescriptorFragment.requestManager
            repeatOnViewLifecycle {
                // Each emitted URL starts a new Glide load into the same image view, and Glide
                // replaces any earlier request aimed at that view.
                this@ImageDescriptorFragment.viewModel.openQuestionImageUrl.collect { url ->
                    requestManager.load(url).into(imageWithShimmer.image)
                }
            }

            getBinding().root.viewTreeObserver.addOnGlobalLayoutListener(RootLayoutListener(this@ImageDescriptorFragment))
            // post defers attaching until the bottom view's message queue runs the runnable,
            // instead of attaching during onViewCreated. The binding must still exist when the
            // runnable runs.
            exerciseBottom.root.post { attachLayoutListener(this@ImageDescriptorFragment) }
        }
    }

    companion object {
        @JvmStatic
        fun attachLayoutListener(context: ImageDescriptorFragment) = with(context) {
            // Reads the binding at call time, so the call must come before onDestroyView clears
            // it; the listener receives the fragment itself.
            getBinding().exerciseBottom.root.viewTreeObserver.addOnGlobalLayoutListener(ExerciseBottomLayoutListener(context))
        }
    }
}
