package app.elmenia

import com.belriria.student.feature.onboarding.story_intro.ElmeNiaStage
import com.belriria.student.model.core.LessonType

/** What the story intro asks its view to do: show the next page, or open the lesson it leads into. */
sealed class ElmeNiaAction {
    data class StageChanged(val stage: ElmeNiaStage) : ElmeNiaAction()
    data class LessonNavigation(val lessonType: LessonType) : ElmeNiaAction()
}
