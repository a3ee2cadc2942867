package migration

import com.belriria.student.model.user.User
import com.belriria.student.model.user.createDefaultUser
import kotlinx.coroutines.flow.first
import user.repository.UserRepository

/**
 * Brings a first start (or an install from before the session store) to the store's shape: without a
 * current user, the default user (no account yet) becomes the current one, so that the onboarding's
 * choices have a user to go to until the sign-in replaces it.
 */
class LegacyMigrator(private val userRepository: UserRepository) {
    suspend fun migrate() {
        if (userRepository.observeUser().first() == null) userRepository.saveUserSession(User.createDefaultUser())
    }
}
