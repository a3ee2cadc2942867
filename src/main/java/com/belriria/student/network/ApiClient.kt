/*
 * Sends one JSON request per call over HttpURLConnection and parses the answer with Gson. The
 * reified get, post, put and delete helpers pass the result's class to call. call builds the URL,
 * sets the headers, writes any body and reads the answer, then disconnects in every case.
 */
package com.belriria.student.network

import com.belriria.student.network.error.BelririaApiError
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * JSON over HTTP to the backend at [baseUrl]: the API classes (api.*) call it. [token] gives the signed-in
 * user's access token, sent as a bearer token. An error answer throws [BelririaApiError] with its status.
 */
class ApiClient(
    private val baseUrl: String,
    val token: () -> String?,
    val gson: Gson = Gson(),
) {
    /**
     * Switches to Dispatchers.IO because HttpURLConnection blocks.
     */
    suspend fun <T> call(method: String, path: String, body: Any?, type: Type): T = withContext(Dispatchers.IO) {
        // The trims join base and path with exactly one slash: "base/" and "/users" give
        // "base/users".
        val connection = URL(baseUrl.trimEnd('/') + "/" + path.trimStart('/')).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.setRequestProperty("Accept", "application/json")
            // When token() returns null, as before sign-in, no Authorization header is sent.
            token()?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
            }
            val code = connection.responseCode
            // Statuses from 400 up are read from errorStream. A null stream yields an empty text.
            val text = (if (code < 400) connection.inputStream else connection.errorStream)
                ?.bufferedReader()?.use { it.readText() }.orEmpty()
            // The message is the JSON "message" field when the body has one, else the HTTP status
            // message.
            if (code >= 400) throw BelririaApiError(code, errorMessage(text) ?: connection.responseMessage)
            // A Unit result type or a blank body skips Gson and returns Unit.
            @Suppress("UNCHECKED_CAST")
            if (type == Unit::class.java || text.isBlank()) Unit as T else gson.fromJson<T>(text, type)
        } finally {
            connection.disconnect()
        }
    }

    suspend inline fun <reified T> get(path: String): T = call("GET", path, null, T::class.java)
    /**
     * post and put always send a body: a null body becomes an empty map, written as {}.
     */
    suspend inline fun <reified T> post(path: String, body: Any? = null): T = call("POST", path, body ?: emptyMap<String, Any>(), T::class.java)
    suspend inline fun <reified T> put(path: String, body: Any? = null): T = call("PUT", path, body ?: emptyMap<String, Any>(), T::class.java)
    suspend inline fun <reified T> delete(path: String): T = call("DELETE", path, null, T::class.java)

    /**
     * runCatching turns a non-JSON body, a non-object body or a non-string message into null.
     */
    private fun errorMessage(text: String): String? =
        runCatching { JsonParser.parseString(text).asJsonObject.get("message")?.asString }.getOrNull()
}
