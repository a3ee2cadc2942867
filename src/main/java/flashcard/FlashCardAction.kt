package flashcard

/** One-off actions of a flash card to its view. */
sealed class FlashCardAction {
    /** Another card is current, or a clip is about to start: this card's audio stops. */
    data object StopAudio : FlashCardAction()

    /** Tells a user who registered with app version 5 or later about the like button, once. */
    data object ShowLikeTooltip : FlashCardAction()
}
