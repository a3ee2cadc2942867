package user

import android.os.Looper
import backend.StubBackend
import com.belriria.student.architecture.BelririaApplication
import injection.UserGraph
import modules.NetworkModule
import modules.StorageModule
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the stand-in backend and points the application's component at it. */
abstract class UserTestSupport {
    lateinit var backend: StubBackend
    lateinit var app: BelririaApplication
    val user: UserGraph get() = app.component.user

    @Before
    fun startBackend() {
        backend = StubBackend.start(0)
        app = RuntimeEnvironment.getApplication() as BelririaApplication
        app.getSharedPreferences(StorageModule.PREFERENCES, 0).edit()
            .putString(NetworkModule.API_BASE_URL, backend.url()).commit()
    }

    @After
    fun stopBackend() = backend.stop()

    /** Calls the backend directly, as the other side of a login (e-mail links, one-time tokens). */
    fun backendCall(method: String, path: String, token: String? = null): String {
        val connection = java.net.URL(backend.url() + path).openConnection() as java.net.HttpURLConnection
        connection.requestMethod = method
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        return (if (connection.responseCode < 400) connection.inputStream else connection.errorStream)
            ?.bufferedReader()?.readText().orEmpty()
    }
}

/** Runs the main looper until [done] (the backend and the database answer on other threads), or fails after 30 s. */
fun await(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
