package profile

import android.os.Looper
import backend.StubBackend
import com.belriria.student.model.user.User
import com.belriria.student.network.ApiClient
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import org.robolectric.Shadows.shadowOf
import streak.StreakApi
import user.repository.UserRepository

/**
 * The signed-in [user]'s session for the view models under test, until the session store (UserRepositoryImpl)
 * is in the build: the user, and the streak from the stand-in backend.
 */
fun signedIn(user: User, backend: StubBackend, today: () -> java.time.LocalDate = java.time.LocalDate::now): UserRepository {
    val streakApi = StreakApi(ApiClient(backend.url(), { null }), today)
    return Proxy.newProxyInstance(UserRepository::class.java.classLoader, arrayOf(UserRepository::class.java)) { _, method, args ->
        when (method.name) {
            "observeUser" -> flowOf(user)
            "getCurrentUser" -> user
            "fetchStreak" -> flow { emit(streakApi.fetchStreak(user.id.toString(), args[0] as Int)) }
            "updateFullName" -> flowOf(user.copy(fullName = args[0] as String))
            else -> throw UnsupportedOperationException(method.name)
        }
    } as UserRepository
}

/** Runs the main looper until [predicate] holds for the flow's value (collecting it meanwhile), or fails. */
fun <T> StateFlow<T>.awaitValue(timeoutMillis: Long = 5_000, predicate: (T) -> Boolean): T {
    val job = CoroutineScope(Dispatchers.Main).launch { collect {} }
    try {
        awaitMain(timeoutMillis, { "last value $value" }) { predicate(value) }
        return value
    } finally {
        job.cancel()
    }
}

/** Collects the flow on the main thread into a list, from now on. */
fun <T> Flow<T>.record(): MutableList<T> {
    val items = mutableListOf<T>()
    CoroutineScope(Dispatchers.Main).launch { collect { items += it } }
    idleMain()
    return items
}

fun awaitMain(timeoutMillis: Long = 5_000, message: () -> String = { "" }, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (true) {
        idleMain()
        if (condition()) return
        if (System.currentTimeMillis() > deadline) throw AssertionError("timed out: " + message())
        Thread.sleep(5)
    }
}

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()
