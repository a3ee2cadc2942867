/*
 * Maps each kind of lesson exercise to the model class it is read into. Each entry's id is derived
 * from its position in the declaration, so debug lists of IdentifiableItem can show exercise types
 * beside other items.
 */
package model

import com.belriria.student.feature.dashboard.learning.exercise.memory.SollaRo
import com.belriria.student.feature.dashboard.learning.exercise.single_choice.MultipleChoiceListeningExercise
import com.belriria.student.feature.dashboard.learning.exercise.single_choice.MultipleChoiceReadingExercise
import com.belriria.student.feature.dashboard.learning.exercise.single_choice.SingleChoiceExercise
import com.belriria.student.model.learning.exercise.BlanksExercise
import com.belriria.student.model.learning.exercise.BriviRiaExercise
import com.belriria.student.model.learning.exercise.CalroRelExercise
import com.belriria.student.model.learning.exercise.DragAndDropExercise
import com.belriria.student.model.learning.exercise.ElviRenExercise
import com.belriria.student.model.learning.exercise.FillTheGapExercise
import com.belriria.student.model.learning.exercise.Exercise
import com.belriria.student.model.learning.exercise.ImageDescriptorExercise
import com.belriria.student.model.learning.exercise.MatchThePairsExercise
import com.belriria.student.model.learning.exercise.PronunciationExercise
import com.belriria.student.model.learning.exercise.ZalroVoExercise

/** The kinds of exercise a lesson holds, each with the model the backend's exercise is read into. */
enum class ExerciseType(val exerciseClass: Class<out Exercise>) : IdentifiableItem {
    PICK_ONE_ANSWER(BriviRiaExercise::class.java),
    TAP_ON_PICTURE(CalroRelExercise::class.java),
    VIDEO_QUESTION(ElviRenExercise::class.java),
    BUILD_A_WORD(ZalroVoExercise::class.java),
    MATCH_THE_PAIRS(MatchThePairsExercise::class.java),
    /**
     * SollaRo comes from the memory exercise package, not the exercise model package the other
     * classes come from.
     */
    MEMORY(SollaRo::class.java),
    SINGLE_CHOICE(SingleChoiceExercise::class.java),
    MULTIPLE_CHOICE_READING(MultipleChoiceReadingExercise::class.java),
    MULTIPLE_CHOICE_LISTENING(MultipleChoiceListeningExercise::class.java),
    DRAG_AND_DROP(DragAndDropExercise::class.java),
    WHAT_IS_ON_THE_PICTURE(ImageDescriptorExercise::class.java),
    /**
     * Uses the same model class as the entry above, so exerciseClass alone cannot tell these two
     * types apart.
     */
    WHAT_IS_ON_THE_PICTURE_TRANSLATE(ImageDescriptorExercise::class.java),
    FILL_THE_GAP(BlanksExercise::class.java),
    PRONUNCIATION(PronunciationExercise::class.java),
    /**
     * As the fifteenth entry (ordinal 14), this has id 1015. Adding, removing or reordering
     * entries shifts the id of every entry after the change.
     */
    FILL_THE_GAP_WITH_CARDS(FillTheGapExercise::class.java);

    /** The backend's lesson of this type's exercises, which the debug picker starts: 1001 for the first type, and on. */
    override val id: Long get() = ordinal + 1001L
}
