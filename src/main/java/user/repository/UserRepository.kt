package user.repository

/** The signed-in user's session and profile (UserRepositoryImpl). */
interface UserRepository
