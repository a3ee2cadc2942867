/*
 * Shows the flash cards inside a bottom sheet. In onCreate it builds a FlashCardFragment from the
 * sheet's navigation arguments and places it in the sheet's container. It then selects the
 * starting expression in that fragment's pager. The sheet's own layout is inflated through data
 * binding in onCreateView and released in onDestroyView. Any dismissal tells the shared lesson
 * view model to skip the exercise.
 */
package com.belriria.student.feature.dashboard.learning.flash_card.bottomsheet

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.commit
import androidx.navigation.fragment.navArgs
import bottomsheet.FlashCardBottomSheetArgs
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseBottomSheetDialogFragment
import com.belriria.student.feature.dashboard.learning.flash_card.FlashCardFragment
import databinding.FlashCardBottomSheetBinding
import factory.FlashCardFragmentFactory
import flashcard.FlashCardArgs
import javax.inject.Inject
import app.lesson.coroutines.LessonSharedViewModel

class FlashCardBottomSheetFragment : BaseBottomSheetDialogFragment() {

    @Inject
    lateinit var flashCardFragmentFactory: FlashCardFragmentFactory

    private val args by navArgs<FlashCardBottomSheetArgs>()
    private var currentBinding: FlashCardBottomSheetBinding? = null
    override lateinit var viewModel: LessonSharedViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The sheet's expression becomes the child's starting card, and the sheet's favourite flag
        // becomes finishOnOpenFavourites.
        val flashCardFragment = FlashCardFragment().apply {
            arguments = FlashCardArgs(
                startingExpression = args.expression,
                finishOnOpenFavourites = args.isFavourite,
            ).toBundle()
        }

        // Passing true commits while allowing state loss, so the transaction is not rejected if
        // state has already been saved.
        childFragmentManager.commit(true) {
            setReorderingAllowed(true)
            replace(R.id.flashCardContainerFC, flashCardFragment, FLASH_CARD_FRAGMENT_BOTTOM_SHEET_TAG)
        }
        // Runs the replace at once, so the child fragment is already in the manager when its pager
        // is used below.
        childFragmentManager.executePendingTransactions()

        flashCardFragment.pagerView.selectExpression(args.expression.id, false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding: FlashCardBottomSheetBinding =
            DataBindingUtil.inflate(inflater, R.layout.flash_card_bottom_sheet, container, false)
        currentBinding = binding
        binding.lifecycleOwner = viewLifecycleOwner
        return currentBinding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not kept alive while the fragment
        // itself remains.
        this.currentBinding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        // skipExercise runs before super.onDismiss, so every dismissal, whatever closed the sheet,
        // skips the exercise.
        viewModel.skipExercise()
        super.onDismiss(dialog)
    }

    companion object {
        const val FLASH_CARD_FRAGMENT_BOTTOM_SHEET_TAG = "flash_card_bottom_sheet_tag"
    }
}
