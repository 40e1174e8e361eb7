/*
 * Fetches the quiz catalog as JSON over HTTP GET and maps it into catalog, release and round
 * objects. `updateSince` and `latest` each build a path and pass it to `getJson`. `getJson` opens
 * the connection, reads the body and throws on any non-2xx status. Both public methods then read
 * fields from the parsed object, and each round object goes through `toRound`.
 */
package art.dinkel.einfachewoerter

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

class PublicCatalogClient(
    private val baseUrl: String = "https://quizcatalog.example",
) {
    /**
     * Each release's "added" array becomes its rounds. A missing or blank title falls back to
     * "Fragenpaket", and a missing publishedAt becomes an empty string. A missing required key
     * such as "releases" or "version" throws a JSONException.
     */
    fun updateSince(version: Int): CatalogUpdate {
        val body = getJson("/api/v1/catalog/changes?fromVersion=$version")
        val releasesJson = body.getJSONArray("releases")
        return CatalogUpdate(
            fromVersion = body.getInt("fromVersion"),
            version = body.getInt("version"),
            releases = (0 until releasesJson.length()).map { index ->
                val releaseJson = releasesJson.getJSONObject(index)
                val roundsJson = releaseJson.getJSONArray("added")
                CatalogRelease(
                    version = releaseJson.getInt("version"),
                    title = releaseJson.optString("title", "Fragenpaket").trim().ifBlank { "Fragenpaket" },
                    publishedAt = releaseJson.optString("publishedAt"),
                    addedRounds = (0 until roundsJson.length()).map { roundIndex ->
                        roundsJson.getJSONObject(roundIndex).toRound()
                    },
                )
            },
        )
    }

    /**
     * Returns the full current catalog as one package, without the per-release grouping that
     * `updateSince` gives.
     */
    fun latest(): CatalogPackage {
        val body = getJson("/api/v1/catalog/latest")
        val roundsJson = body.getJSONArray("rounds")
        return CatalogPackage(
            version = body.getInt("version"),
            rounds = (0 until roundsJson.length()).map { index ->
                roundsJson.getJSONObject(index).toRound()
            },
        )
    }

    private fun getJson(path: String): JSONObject {
        // `trimEnd('/')` keeps a base URL ending in "/" from producing "//api". The timeouts are
        // in milliseconds, so the connection gets 12 s to connect and 25 s to read.
        val connection = URL("${baseUrl.trimEnd('/')}$path").openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = 12_000
        connection.readTimeout = 25_000
        connection.setRequestProperty("Accept", "application/json")
        // The body is read from either stream before the status is checked; errorStream can be
        // null, and then reads as an empty body.
        val stream = if (connection.responseCode in 200..299) {
            connection.inputStream
        } else {
            connection.errorStream
        }
        val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
        // A non-2xx status throws IllegalStateException with a fixed German message, and the body
        // that was read is dropped.
        if (connection.responseCode !in 200..299) {
            error("Fragenpaket konnte nicht geprüft werden.")
        }
        // A body that is not a JSON object, including an empty one, makes this constructor throw.
        return JSONObject(text)
    }
}
