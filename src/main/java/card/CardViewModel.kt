package card

import kotlinx.coroutines.flow.StateFlow

/** The streak week card: which week it shows and its button. */
interface CardViewModel {
    fun isNextWeekSelected(): StateFlow<Boolean>
    fun onActionButtonClick()
}
