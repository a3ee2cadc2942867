package onboarding.studyplan

import content.ContentRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import levelinfo.LevelInfo
import user.repository.UserRepository

/** The study plan's `auth`: the signed-in user, their level (set on the backend) and that level's info as it changes. */
class StudyPlanAuth(private val userRepository: UserRepository, private val contentRepository: ContentRepository) {
    suspend fun getCurrentUser() = userRepository.getCurrentUser()

    /** Sets the level on the backend, then on the signed-in user kept here. */
    fun setLevel(level: Int): Flow<Unit> = userRepository.updateLevel(level)

    /** The info of the signed-in user's level, again each time the level changes. */
    fun observeLevelInfo(): Flow<LevelInfo> = userRepository.observeUser().filterNotNull().map { it.currentLevel }
        .distinctUntilChanged().map { contentRepository.getLevelInfo(it) }
}
