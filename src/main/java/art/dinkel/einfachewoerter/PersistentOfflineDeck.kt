/*
 * Draws the next offline game for a language. Between calls it keeps the leftover deck indexes as
 * a comma-separated string in SharedPreferences.
 */
package art.dinkel.einfachewoerter

import android.content.SharedPreferences
import java.util.Locale
import kotlin.random.Random

/**
 * Persistiert den nicht verbrauchten Teil eines ausgemischten Katalogs. Der Schlüssel enthält
 * Sprache und Katalogversion.
 */
class PersistentOfflineDeck(private val preferences: SharedPreferences) {
    fun nextGame(
        language: QuizLanguage,
        level: QuizLevel = QuizLevel.STANDARD,
        downloadedRounds: List<QuizRound> = emptyList(),
        catalogVersion: Int = 1,
    ): List<QuizRound> {
        val baseRounds = if (language == QuizLanguage.GERMAN) {
            QuizCatalog.offlineRounds
        } else {
            QuizCatalog.englishOfflineRounds
        }
        // Downloaded rounds are appended after the built-in ones and deduplicated by trimmed,
        // lowercased description, so on a clash the earlier round wins. Stored indexes refer to
        // positions in this combined list.
        val baseCatalog = (baseRounds + downloadedRounds)
            .distinctBy { it.description.trim().lowercase(Locale.ROOT) }
        val key = "offline_deck_${language.code}_v$catalogVersion"
        // An absent entry splits into a single empty string and so parses to no indexes. Any
        // out-of-range or repeated index throws away the whole list, so the deck reshuffles
        // instead of failing in OfflineRoundDeck's init.
        val stored = preferences.getString(key, "")
            .orEmpty()
            .split(',')
            .mapNotNull { value -> value.toIntOrNull() }
            .takeIf { indexes ->
                indexes.all { it in baseCatalog.indices } &&
                    indexes.distinct().size == indexes.size
            }
            .orEmpty()
        val deck = OfflineRoundDeck(baseCatalog, stored, Random.Default)
        val nextRounds = deck.nextGame()
        // The leftovers are written after drawing, so the next call goes on from where this one
        // stopped.
        preferences.edit().putString(key, deck.remaining().joinToString(",")).apply()
        return nextRounds.map { round -> round.forLevel(level, language) }
    }
}
