package onboarding.studyplan

import content.ContentRepository
import kotlinx.coroutines.flow.Flow
import levelinfo.LevelInfo
import user.repository.UserRepository

/** The study plan's `auth`: the signed-in user, their level (set on the backend) and that level's info. */
class StudyPlanAuth(private val userRepository: UserRepository, private val contentRepository: ContentRepository) {
    suspend fun getCurrentUser() = userRepository.getCurrentUser()

    fun setLevel(level: Int): Flow<Unit> = userRepository.updateLevel(level)

    suspend fun getLevelInfo(): LevelInfo = contentRepository.getLevelInfo(userRepository.getCurrentUser().currentLevel)
}
