package com.belriria.student.feature.dashboard.learning.flash_card

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.view.isVisible
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import android.widget.Toast
import flashcard.FlashCardAction
import flashcard.FlashCardArgs
import flashcard.FlashCardViewModel
import kotlinx.coroutines.launch
import viewlifecycle.repeatOnViewLifecycle

/**
 * One flash card: the expression, its translation on a tap, its recording on the play button (autoplay when
 * shown; another card or clip stops it), in a pager its like button, and once the tip about liking cards.
 */
class FlashCardFragment : BaseFragment() {

    override lateinit var viewModel: FlashCardViewModel

    private val args by lazy { FlashCardArgs.fromBundle(requireArguments()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.showExpression(args.startingExpression, args.startingExpression.isFavourite)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.flash_card_item, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val expression = view.findViewById<TextView>(R.id.flash_card_expression)!!
        val translation = view.findViewById<TextView>(R.id.flash_card_translation)!!
        translation.setOnClickListener { viewModel.loadTranslation() }
        view.findViewById<View>(R.id.exercise_audio_player)!!.setOnClickListener { viewModel.onPlaybackButtonClicked() }
        viewModel.markAudioPlayerSet()
        // In a lesson's pager a card can be liked: the pager sends each star to the backend and hands them on at its end.
        val pager = (parentFragment as? FlashCardsPagerFragment)?.viewModel
        val favourite = view.findViewById<CheckBox>(R.id.flash_card_favourite)!!
        favourite.isVisible = pager != null
        favourite.setOnClickListener {
            pager?.expressions?.value?.find { it.id == args.startingExpression.id }
                ?.let { pager.toggleFavourite(it.copy(isFavourite = !it.isFavourite)) }
        }
        repeatOnViewLifecycle {
            if (pager != null) launch {
                pager.expressions.collect { list -> favourite.isChecked = list.any { it.id == args.startingExpression.id && it.isFavourite } }
            }
            launch { viewModel.flashCardModel.collect { expression.text = it?.expression?.expression } }
            launch { viewModel.translation.collect { text -> if (text != null) translation.text = text } }
            launch {
                viewModel.actions.collect { action ->
                    when (action) {
                        FlashCardAction.StopAudio -> viewModel.pause()
                        FlashCardAction.ShowLikeTooltip -> Toast.makeText(requireContext(), R.string.flash_card_like_tooltip, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    /** The flash card sheet selects its expression as on a pager: a single card is its own pager. */
    val pagerView: FlashCardFragment get() = this

    /** Shows [expressionId] when it is this card's expression (a single card has no other page to go to). */
    fun selectExpression(expressionId: Long, @Suppress("UNUSED_PARAMETER") smoothScroll: Boolean) {
        if (expressionId == args.startingExpression.id) viewModel.showExpression(args.startingExpression, args.startingExpression.isFavourite)
    }

    override fun onResume() {
        super.onResume()
        viewModel.checkIfFlashCardLikeTooltipShouldBeShown(args.startingExpression.id, true)
    }
}
