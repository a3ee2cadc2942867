/*
 * Runs for the fragment's lifetime, collecting the view model's actions and turning each into a UI
 * effect. It can move the pager, report the shown expression id upward and trigger the view
 * model's showNext, or return the favourite map once the last card is passed.
 */
package com.belriria.student.feature.dashboard.learning.flash_card

import androidx.core.os.bundleOf

suspend fun FlashCardsPagerFragment.ActionsSubscriptionCoroutine() =
    viewModel.actionsFlow.collect { action ->
        when (action) {
            is FlashCardsPagerAction.NavigateToNextFlashcard ->
                binding.cardPager.setCurrentItem(action.nextFlashCardPosition)

            is FlashCardsPagerAction.NotifyParentAboutCurrentExpression -> {
                // Results go to the parent fragment's own manager, so the listener must be
                // registered there under these keys.
                requireParentFragment()
                    .parentFragmentManager
                    .setFragmentResult("FLASH_CARDS_PAGER_CURRENT_ITEM_KEY", bundleOf("FLASH_CARDS_PAGER_CURRENT_ITEM" to action.currentExpressionId))
                viewModel.showNext()
            }

            FlashCardsPagerAction.ReturnFinishedResult -> {
                requireParentFragment()
                    .parentFragmentManager
                    .setFragmentResult("FLASH_CARDS_PAGER_REQUEST_KEY", bundleOf("FLASH_CARDS_PAGER_FINISHED" to viewModel.getFavouriteState()))
            }
        }
    }
