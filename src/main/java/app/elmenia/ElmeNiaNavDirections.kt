package app.elmenia

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.belriria.student.R
import com.belriria.student.feature.onboarding.story_intro.ElmeNiaStage

/** The story intro's next page: the same screen with [stage] (the directions class Safe Args would write). */
data class ElmeNiaNavDirections(val stage: ElmeNiaStage) : NavDirections {
    override val actionId: Int get() = R.id.action_elmeNiaFragment_self
    override val arguments: Bundle get() = bundleOf("stage" to stage)
}
