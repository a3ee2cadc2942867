package learn

import backend.StubBackend
import com.belriria.student.network.ApiClient
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking

/** A started stand-in backend and an API client of one user (a token of its own) over it. */
class Backend : AutoCloseable {
    val server: StubBackend = StubBackend.start(0)

    fun api(token: String = "learner"): ApiClient = ApiClient(server.url(), { token })

    /** A new trial account's access token. */
    fun signIn(): String = runBlocking {
        api("").post<JsonObject>("api/auth/login", mapOf("provider" to "TRIAL", "deviceId" to "d1", "acceptTerms" to true))
    }["token"].asString

    override fun close() = server.stop()
}

/** The user of [token] finishes [lessons] as the lesson player does: each lesson's session, then its result sent. */
fun StubBackend.finishLessons(token: String, vararg lessons: Long) = runBlocking {
    val api = ApiClient(url(), { token })
    for (id in lessons) {
        val session = api.get<JsonObject>("lessons/$id")["sessionId"].asString
        api.post<JsonObject>("lessons/results", mapOf("lessonType" to "EXPRESSION_LEARNER", "sessionId" to session, "progression" to 100))
    }
}
