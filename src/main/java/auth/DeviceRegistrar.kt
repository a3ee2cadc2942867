package auth

import kotlinx.coroutines.flow.Flow
import user.repository.UserRepository

/** Registers this device's push token for the signed-in user (after every login). */
class DeviceRegistrar(private val userRepository: UserRepository) {
    fun register(): Flow<Unit> = userRepository.registerPushToken()
}
