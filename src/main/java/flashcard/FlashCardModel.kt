package flashcard

import com.belriria.student.model.learning.expression.Expression

/**
 * What a flash card shows: the expression, the favourite button, its title (the expression) and
 * description (the translation) unless hidden, the play button, and the action that loads the translation.
 */
data class FlashCardModel(
    val expression: Expression,
    val showFavouriteButton: Boolean = false,
    val hideTitle: Boolean = false,
    val hideDescription: Boolean = false,
    val audioSupported: Boolean = true,
    val onTranslationRequested: () -> Unit = {},
)
