/*
 * Keeps a downloaded catalog in SharedPreferences as a version and a JSON array of rounds, which
 * apply merges with an update and writes back in one commit.
 */
package art.dinkel.einfachewoerter

import android.content.SharedPreferences
import org.json.JSONArray

class CatalogPackageStore(
    private val preferences: SharedPreferences,
) {
    /**
     * Defaults to 1 when nothing is saved.
     */
    fun version(): Int = preferences.getInt(VERSION_KEY, 1)

    /**
     * Malformed stored data yields an empty list rather than an exception.
     */
    fun rounds(): List<QuizRound> = runCatching {
        val entries = JSONArray(preferences.getString(ROUNDS_KEY, "[]"))
        List(entries.length()) { index ->
            entries.getJSONObject(index).toRound()
        }
    }.getOrDefault(emptyList())

    fun apply(update: CatalogUpdate): List<QuizRound> {
        require(update.version >= version())
        val rounds = rounds() + update.addedRounds
        // Stored rounds come first, so on a key clash the existing round wins.
        val unique = rounds.distinctBy { it.questionKey() }
        // A false commit result throws IllegalStateException.
        check(
            preferences.edit()
                .putInt(VERSION_KEY, update.version)
                .putString(
                    ROUNDS_KEY,
                    JSONArray().also { entries ->
                        unique.forEach { entries.put(it.toJson()) }
                    }.toString(),
                )
                .commit(),
        ) { "Fragenpaket konnte nicht gespeichert werden." }
        return unique
    }

    private companion object {
        const val VERSION_KEY = "downloaded_catalog_version"
        const val ROUNDS_KEY = "downloaded_catalog_rounds_v1"
    }
}
