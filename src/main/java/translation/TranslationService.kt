/*
 * Translates text through the backend and caches the answers in each instance. Factory builds a
 * service for a language pair, and TranslationServiceFactory provides that Factory.
 */
package translation

import com.belriria.student.network.ApiClient
import javax.inject.Provider

/** Translates chat lines from [from] into [to] through the backend, asking once per line. */
class TranslationService(
    private val client: ApiClient,
    val from: String,
    val to: String,
) {
    /**
     * Keyed by source text and never cleared.
     */
    private val translations = mutableMapOf<String, String>()

    /**
     * A null answer is cached as an empty string, so that line is not asked for again.
     */
    suspend fun translate(text: String): String = translations[text]
        ?: client.post<TranslationDto>("chatbot/translations", mapOf("text" to text, "from" to from, "to" to to))
            .text.orEmpty()
            .also { translations[text] = it }

    class Factory(private val client: ApiClient) {
        fun create(from: String, to: String): TranslationService = TranslationService(client, from, to)
    }
}

data class TranslationDto(val text: String?)

class TranslationServiceFactory(private val client: ApiClient) : Provider<TranslationService.Factory> {
    override fun get(): TranslationService.Factory = TranslationService.Factory(client)
}
