package learn

import android.os.Looper
import com.belriria.student.model.user.User
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.robolectric.Shadows.shadowOf
import user.repository.UserRepository

/** The signed-in user's session, as the screens read it: [user] is the signed-in user. */
fun signedIn(user: MutableStateFlow<User?>): UserRepository =
    Proxy.newProxyInstance(UserRepository::class.java.classLoader, arrayOf(UserRepository::class.java)) { _, method, _ ->
        when (method.name) {
            "observeUser" -> user
            "getCurrentUser" -> user.value
            "observeIsLoggedIn" -> kotlinx.coroutines.flow.flowOf(user.value != null)
            "observeRestorePurchaseAvailable" -> user.map { it != null && !it.isPro }
            "fetchCurrentUser" -> kotlinx.coroutines.flow.flowOf(user.value!!)
            else -> throw UnsupportedOperationException(method.name)
        }
    } as UserRepository

/** Runs the main looper (view-model coroutines, their delays) until [done] holds, for at most 10 s. */
fun awaitMain(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
        Thread.sleep(5)
    }
}

/** Collects [flow] on the main thread into a list, for the test to read. */
fun <T> collected(flow: Flow<T>): MutableList<T> {
    val out = java.util.Collections.synchronizedList(mutableListOf<T>())
    CoroutineScope(SupervisorJob() + Dispatchers.Main).launch { flow.collect { out += it } }
    return out
}
