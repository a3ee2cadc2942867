package profile

import android.os.Looper
import backend.StubBackend
import com.belriria.student.architecture.BelririaApplication
import com.belriria.student.model.user.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import modules.NetworkModule
import modules.StorageModule
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import user.repository.UserRepository

/** The app's component over a started stand-in backend, and a trial user signed in through it. */
abstract class ProfileTestSupport {
    lateinit var backend: StubBackend
    lateinit var app: BelririaApplication
    val userRepository: UserRepository get() = app.component.user.userRepository

    @Before
    fun startBackend() {
        backend = StubBackend.start(0)
        app = RuntimeEnvironment.getApplication() as BelririaApplication
        app.getSharedPreferences(StorageModule.PREFERENCES, 0).edit()
            .putString(NetworkModule.API_BASE_URL, backend.url()).commit()
    }

    @After
    fun stopBackend() {
        synchronized(collectors) { collectors.forEach { it.cancel() }; collectors.clear() }
        backend.stop()
    }

    fun signIn(): User = runBlocking { app.component.user.authenticator.loginAsTrial(null, true, true, false, true).first() }
}

/** The collectors [record] started; they end with the test. */
private val collectors = mutableListOf<kotlinx.coroutines.Job>()

/** Runs the main looper until [predicate] holds for the flow's value (collecting it meanwhile), or fails. */
fun <T> StateFlow<T>.awaitValue(timeoutMillis: Long = 30_000, predicate: (T) -> Boolean): T {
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
    val job = CoroutineScope(Dispatchers.Main).launch { collect { items += it } }
    synchronized(collectors) { collectors += job }
    idleMain()
    return items
}

fun awaitMain(timeoutMillis: Long = 30_000, message: () -> String = { "" }, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (true) {
        idleMain()
        if (condition()) return
        if (System.currentTimeMillis() > deadline) throw AssertionError("timed out: " + message())
        Thread.sleep(5)
    }
}

/** Runs what the main looper has due, letting its clock move on 10 ms (view models' delays pass). */
fun idleMain() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
