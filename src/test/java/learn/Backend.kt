package learn

import backend.StubBackend
import com.belriria.student.network.ApiClient

/** A started stand-in backend and an API client of one user (a token of its own) over it. */
class Backend : AutoCloseable {
    val server: StubBackend = StubBackend.start(0)

    fun api(token: String = "learner"): ApiClient = ApiClient(server.url(), { token })

    override fun close() = server.stop()
}
