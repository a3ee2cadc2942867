package sollaro

import com.belriria.student.feature.dashboard.learning.exercise.memory.MemoryItem

/** Which half of a pair a memory card shows. */
enum class MemoryItemPart { FIRST_PART, SECOND_PART }

enum class MemoryCardState { IDLE_FIRST_PART, IDLE_SECOND_PART, SELECTED, CORRECT, INCORRECT, PLACEHOLDER }

/** One card of the game; the two cards of a pair share the pair's id. */
data class MemoryCard(val item: MemoryItem, val state: MemoryCardState) {
    val id: Long get() = item.id
}

enum class AnimationType { CORRECT_ANIMATION, INCORRECT_ANIMATION }

enum class AnimationState { NOT_STARTED, STARTED }

/** The animation a card plays after a pair was picked; the view clears it when it ends. */
data class CardAnimation(
    val position: Int,
    val type: AnimationType,
    val animationState: AnimationState = AnimationState.NOT_STARTED,
)

/** One found pair as the solution list shows it. */
data class SolutionItem(
    val id: Long,
    val imageUrl: String?,
    val firstPartText: String,
    val secondPartText: String?,
)
