/*
 * Requests five quiz rounds from the OpenRouter chat completions API and turns the model's reply
 * into QuizRound objects. generate builds a request holding a single user message with a prompt
 * for the chosen language, posts it, and takes the message content of the first choice in the
 * response. It then passes that text to parseRounds, which strips optional code fences and accepts
 * either a top-level array or an object with a "rounds" array. Each round is checked, and missing
 * counts or fields throw an error with a German message. The object keeps no state between calls,
 * and the HttpURLConnection request blocks the calling thread.
 */
package art.dinkel.einfachewoerter

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal object OpenRouterQuizClient {
    @Throws(IOException::class, JSONException::class)
    fun generate(apiKey: String, model: String, language: QuizLanguage): List<QuizRound> {
        // Only GERMAN selects the German adjective; every other language value gets the English
        // one.
        val languageName = if (language == QuizLanguage.GERMAN) "deutschsprachige" else "English-language"
        val prompt = "Generate exactly five $languageName quiz rounds for \\\"Simple Words Quiz\\\". Each round describes one everyday word in an elaborate, scientific style. Return ONLY valid JSON. Use either {\\\"rounds\\\":[...]} or a top-level array. Every round must be {\\\"description\\\":string,\\\"options\\\":[string,string,string],\\\"correctIndex\\\":0|1|2,\\\"terms\\\":[{\\\"term\\\":string,\\\"plainMeaning\\\":string}]}. Exactly three plausible answers, exactly one correct answer. Add two or three short plain-language explanations for difficult scientific terms in every round. No Markdown code fences."
        val body = JSONObject()
            .put("model", model)
            .put("temperature", 0.9)
            .put("messages", JSONArray().put(JSONObject().put("role", "user").put("content", prompt)))
            .toString()

        val connection = (URL("https://openrouter.ai/api/v1/chat/completions").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            // Both timeouts are in milliseconds: 15 seconds to connect and 60 seconds to read the
            // model's answer.
            connectTimeout = 15000
            readTimeout = 60000
            doOutput = true
            setRequestProperty("Authorization", "Bearer $apiKey")
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("HTTP-Referer", "https://einfache-woerter.example")
            setRequestProperty("X-Title", "Einfache Wörter schwer beschrieben")
        }
        // Writing the body sends the request, and use closes the writer so the body is flushed
        // before responseCode is read.
        OutputStreamWriter(connection.outputStream).use { it.write(body) }

        // On a non-2xx status the body comes from errorStream, which can be null; orEmpty then
        // gives an empty string, so the error message can still be built.
        val source = if (connection.responseCode in 200..299) connection.inputStream else connection.errorStream
        val responseBody = source?.let { BufferedReader(InputStreamReader(it, Charsets.UTF_8)).use { reader -> reader.readText() } }.orEmpty()
        if (connection.responseCode !in 200..299) {
            // error throws IllegalStateException, which is not listed in @Throws; the message
            // keeps at most the first 160 characters of the body.
            error("OpenRouter ${connection.responseCode}: ${responseBody.take(160)}")
        }

        // Only the first choice is read, and any missing key in this chain throws JSONException.
        val content = JSONObject(responseBody)
            .getJSONArray("choices")
            .getJSONObject(0)
            .getJSONObject("message")
            .getString("content")
        return parseRounds(content)
    }

    @Throws(JSONException::class)
    private fun parseRounds(content: String): List<QuizRound> {
        // Strip Markdown code fences the model may wrap around the JSON
        val text = content.trim()
            .removePrefix("```json")
            .removePrefix("```")
            .removeSuffix("```")
            .trim()
        // Text starting with "[" is parsed as the rounds array itself; anything else must be an
        // object holding a "rounds" array.
        val roundsArray = if (text.startsWith("[")) JSONArray(text) else JSONObject(text).getJSONArray("rounds")
        // The count must equal QuizCatalog.QUESTIONS_PER_GAME exactly, so any other number of
        // rounds fails the whole result.
        if (roundsArray.length() != QuizCatalog.QUESTIONS_PER_GAME) error("Die KI lieferte nicht exakt fünf Runden.")
        return List(roundsArray.length()) { index ->
            val source = roundsArray.getJSONObject(index)
            val optionsArray = source.getJSONArray("options")
            if (optionsArray.length() != 3) {
                error("Runde ${index + 1} hat nicht drei Antworten.")
            }
            val options = List(optionsArray.length()) { optionsArray.getString(it).trim() }
            // optString returns an empty string for a missing key, so a blank or absent
            // "description" falls back to "question".
            val question = source.optString("description").ifBlank { source.optString("question") }.trim()
            if (question.isBlank()) error("Runde ${index + 1} enthält keine Beschreibung.")
            // A numeric correctIndex wins; otherwise the "correct" or "answer" text is matched
            // against the trimmed options, so options ["Stuhl","Tisch","Bett"] with answer " Tisch
            // " gives 1, and an unmatched text gives -1, the same as having none of these keys.
            val correctIndex = when {
                source.has("correctIndex") -> source.getInt("correctIndex")
                source.has("correct") -> options.indexOf(source.getString("correct").trim())
                source.has("answer") -> options.indexOf(source.getString("answer").trim())
                else -> -1
            }
            val termsArray = source.optJSONArray("terms")
            // An entry that is not an object, or lacks a nonblank term or meaning ("plainMeaning",
            // falling back to "meaning"), becomes null and is filtered out.
            val terms = if (termsArray != null) {
                List(termsArray.length()) { termIndex ->
                    termsArray.optJSONObject(termIndex)?.let { term ->
                        val word = term.optString("term").trim()
                        val meaning = term.optString("plainMeaning").ifBlank { term.optString("meaning") }.trim()
                        if (word.isNotBlank() && meaning.isNotBlank()) TermExplanation(word, meaning) else null
                    }
                }.filterNotNull()
            } else {
                emptyList()
            }
            // Each round must keep at least one usable term after filtering; otherwise the whole
            // parse fails.
            if (terms.isEmpty()) {
                error("Runde ${index + 1} enthält keine verständliche Begrifferklärung.")
            }
            QuizRound(question, options, correctIndex, terms)
        }
    }
}
