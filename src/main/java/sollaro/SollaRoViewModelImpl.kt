/*
 * Runs a memory pairing exercise. Taps on card positions are folded into a pair of selected
 * positions, and a complete pair becomes a correct or incorrect animation for both cards. Clearing
 * a correct animation moves its position into the found list. The card list shown to the UI is
 * rebuilt from the exercise, the current selection, the running animations and the found
 * positions. Once the found count equals the number of memory items, an evaluation is requested
 * for that exercise id, and its result drives the solution list and the vibration feedback.
 */
package sollaro

import androidx.lifecycle.viewModelScope
import audioplayer.PlayerViewModel
import com.belriria.student.feature.dashboard.learning.exercise.memory.SollaRo
import crash.CrashReporter
import audio.AudioInfo as PlayerState
import exercise.request.EvaluationRequest
import feature.exercise.common.BaseExerciseViewModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import exercise.repository.ExerciseRepository
import auth.state.ExerciseResult
import settings.AppSettingsRepository
import user.repository.UserRepository
import vibration.VibrationPattern
import vibration.Vibrator

class SollaRoViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    exerciseRepository: ExerciseRepository,
    coroutineContext: CoroutineContext,
    private val audioPlayerViewModel: PlayerViewModel,
    private val appSettingsRepository: AppSettingsRepository,
    private val vibrator: Vibrator,
) : BaseExerciseViewModel<SollaRo, PlayerState>(crashlytics, userRepository, exerciseRepository, coroutineContext), ListViewModel {

    /**
     * Null clears the selection; taps on found or animating positions are dropped before pairing.
     * Buffered, so that tryEmit keeps every tap for the collector.
     */
    private val selectedCardPosition = MutableSharedFlow<Int?>(extraBufferCapacity = Int.MAX_VALUE)
    /**
     * Running animations keyed by card position; a position in this map ignores taps until
     * clearAnimation removes it.
     */
    private val _cardAnimationsByPosition = MutableStateFlow<Map<Int, CardAnimation>>(mutableMapOf())
    override val cardAnimationsByPosition: StateFlow<Map<Int, CardAnimation>> = _cardAnimationsByPosition.asStateFlow()
    /**
     * Positions whose correct animation has been cleared, in the order they were cleared.
     */
    private val foundCardPositions = MutableStateFlow<List<Int>>(mutableListOf())

    // Pair of (previously selected, currently selected) positions; both set once two cards are picked
    private val selection: SharedFlow<Pair<Int?, Int?>> = selectedCardPosition
        .filterNot { foundCardPositions.value.contains(it) }
        .filterNot { cardAnimationsByPosition.value.containsKey(it) }
        .scan(Pair<Int?, Int?>(null, null)) { previous, current ->
            if (previous.first == null && previous.second == null) {
                // Vibrates on any emission that follows an empty pair, which includes the first
                // tap of a new pair.
                vibrator.vibrate(VibrationPattern.SELECTION)
            }

            // Example: from (null, null), tapping 3 gives (null, 3) and tapping 5 then gives (3,
            // 5). A further tap on 7 gives (null, 7), while tapping 3 again after (null, 3), or
            // emitting null, gives (null, null).
            if (current != null && previous.second != current) {
                if (previous.first == null) Pair(previous.second, current)
                else Pair(null, current)
            } else Pair(null, null)
        }
        .shareIn(viewModelScope, sharingStarted, 1)
    override val memoryCards: StateFlow<List<MemoryCard>> = combine(
        exercise.filterNotNull(),
        selection,
        _cardAnimationsByPosition,
        foundCardPositions
    ) { exercise, selection, animations, found ->
        val selectedCardPosition = selection.second

        exercise.memoryItems?.mapIndexed { index, memoryItem ->
            val cardAnimation = animations[index]
            // Order matters: a running animation overrides found, found overrides selected, and
            // only the second position of the pair is ever shown as selected.
            val memoryCardState = when {
                cardAnimation?.type == AnimationType.INCORRECT_ANIMATION -> MemoryCardState.INCORRECT
                cardAnimation?.type == AnimationType.CORRECT_ANIMATION -> MemoryCardState.CORRECT
                found.contains(index) -> MemoryCardState.PLACEHOLDER
                selectedCardPosition != null && index == selectedCardPosition -> MemoryCardState.SELECTED
                memoryItem.part == MemoryItemPart.FIRST_PART -> MemoryCardState.IDLE_FIRST_PART
                else -> MemoryCardState.IDLE_SECOND_PART
            }

            MemoryCard(item = memoryItem, state = memoryCardState)
        } ?: emptyList()
    }.stateIn(viewModelScope, sharingStarted, emptyList())

    /**
     * Each evaluated item needs both a first-part and a second-part card with its id, and the
     * first part must have text; otherwise first or !! throws.
     */
    override val solutionItems: StateFlow<List<SolutionItem>> = evaluation.filterIsInstance<ExerciseResult.DraggableTextState<PlayerState>>()
        .combine(memoryCards.filterNot { it.isEmpty() }) { result, cards ->
            result.value.items.map { pair ->
                val firstPart = cards.first { it.item.id == pair.id && it.item.part == MemoryItemPart.FIRST_PART }.item
                // The image always comes from the second part, and the evaluated text wins over
                // the card text when it is present.
                val secondPart = cards.first { it.item.id == pair.id && it.item.part == MemoryItemPart.SECOND_PART }.item
                SolutionItem(
                    id = pair.id,
                    imageUrl = secondPart.image?.url,
                    firstPartText = firstPart.text!!,
                    secondPartText = pair.text ?: secondPart.text
                )
            }
        }.stateIn(viewModelScope, sharingStarted, emptyList())

    /**
     * Matches are checked automatically, so the check button stays hidden.
     */
    override val showCheckButton: StateFlow<Boolean> = MutableStateFlow(false).asStateFlow()

    /**
     * Eager, so the check runs without a UI subscriber. The init block relies on this to request
     * evaluation.
     */
    override val exerciseIdIfFilled: StateFlow<Long?> = exercise.filterNotNull().combine(foundCardPositions) { exercise, found ->
        if (exercise.memoryItems.size == found.size) exercise.id else null
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    init {
        viewModelScope.launch {
            selection
                // A complete pair becomes an animation for each of its two cards
                .map { (firstPosition, secondPosition) ->
                    if (firstPosition == null || secondPosition == null) {
                        emptyList<Pair<Int, CardAnimation>>()
                    } else {
                        // Positions are indexes into the card list, which keeps the order of
                        // memoryItems.
                        val cards = memoryCards.value
                        val firstCard = cards[firstPosition]
                        val secondCard = cards[secondPosition]
                        // Cards match when their items share an id; audio plays only for a match.
                        val type = if (firstCard.item.id == secondCard.item.id) {
                            playFirstAudio(firstCard, secondCard)
                            AnimationType.CORRECT_ANIMATION
                        } else {
                            AnimationType.INCORRECT_ANIMATION
                        }
                        listOf(
                            firstPosition to CardAnimation(position = firstPosition, type = type),
                            secondPosition to CardAnimation(position = secondPosition, type = type),
                        )
                    }
                }
                .filter { it.isNotEmpty() }
                .collect { animations ->
                    _cardAnimationsByPosition.update { it + animations }

                    // Resets the pair to (null, null). Null passes both filters, and without this
                    // reset the second card would show as selected again once its animation is
                    // cleared.
                    selectedCardPosition.tryEmit(null)
                }
        }

        viewModelScope.launch {
            // distinctUntilChanged keeps this to one evaluation per exercise id, even if the found
            // positions change again.
            exerciseIdIfFilled.filterNotNull().distinctUntilChanged().collect {
                onEvaluationRequested()
            }
        }
    }

    /**
     * Waits 300 ms before vibrating, so the feedback comes after that pause.
     */
    override suspend fun vibrateFeedback(isCorrect: Boolean) {
        delay(300)
        vibrator.vibrate(if (isCorrect) VibrationPattern.CORRECT else VibrationPattern.INCORRECT)
    }

    /**
     * Matches entries by equality with the given animation and keeps the position keys unchanged.
     */
    override fun markAnimationStarted(animation: CardAnimation) {
        _cardAnimationsByPosition.update {
            it.mapValues { (_, value) -> if (value != animation) value else value.copy(animationState = AnimationState.STARTED) }
        }
    }

    override fun selectCardPosition(position: Int) {
        selectedCardPosition.tryEmit(position)
    }

    /**
     * Removes the animation at its position, so that position accepts taps again unless it becomes
     * found. Other positions keep their animations.
     */
    override fun clearAnimation(animation: CardAnimation) {
        val targetPosition = animation.position

        _cardAnimationsByPosition.update { current ->
            current.toMutableMap()
                .also { map -> map.remove(targetPosition) }
                .let { updatedMap ->
                    when (updatedMap.size) {
                        // Whatever the size, the result holds the same remaining entries.
                        0 -> mapOf()
                        1 -> updatedMap.toMap()
                        else -> updatedMap
                    }
                }

        }

        // Both cards of a correct pair are cleared separately, so each call appends one position.
        // Found positions are then dropped from taps and shown as placeholders.
        if (animation.type == AnimationType.CORRECT_ANIMATION) {
            foundCardPositions.update {
                it + targetPosition
            }
        }

    }

    /**
     * Rebuilds the request from the latest lesson id, exercise and cards. An equal request is
     * dropped, and a new one cancels the previous evaluate call through flatMapLatest. Loading(0)
     * is emitted first.
     */
    override fun onEvaluationRequested() {
        launchEvaluation {
            combine(
                lessonId.filterNotNull(),
                exercise.filterNotNull(),
                memoryCards
            ) { actionId, currentExercise, cards ->
                EvaluationRequest(
                    lessonId = actionId,
                    exerciseId = currentExercise.id,
                    exerciseSessionId = currentExercise.sessionId,
                    exerciseAnswers = cards.map { it.id }.associateWith { it }
                )
            }
                .distinctUntilChanged()
                .flatMapLatest { streak -> exerciseRepository.evaluate(streak) }
                .map<PlayerState, ExerciseResult<PlayerState>> { ExerciseResult.DraggableTextState(it) }
                .onStart { emit(ExerciseResult.Loading(0)) }
                .handleErrors()
                .collect { result ->
                    mutableEvaluation.value = result
                    // Vibrates only for results that carry a value, such as a finished evaluation,
                    // and not for Loading.
                    result.value?.let { state ->
                        vibrator.vibrate(if (state.isCorrect) VibrationPattern.CORRECT else VibrationPattern.INCORRECT)
                    }
                }
        }
    }

    /**
     * Only the first of the two cards that has audio is played, and nothing happens if neither has
     * audio.
     */
    private fun playFirstAudio(first: MemoryCard, second: MemoryCard) {
        listOf(first, second).firstOrNull { it.item.audio != null }?.item?.audio
            ?.also { audio -> audioPlayerViewModel.loadAudio(audio, true) }
    }

    /**
     * Pauses the shared player rather than releasing it.
     */
    override fun stopAudio() {
        audioPlayerViewModel.pause()
    }


}
