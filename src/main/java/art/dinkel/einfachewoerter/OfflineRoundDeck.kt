/*
 * Draws games of QUESTIONS_PER_GAME rounds from a fixed pool. Between calls it keeps the unused
 * pool indexes, so questions come back only after the pool is reshuffled. The leftover list can be
 * passed in and read back through remaining(), which lets a caller persist it between instances.
 */
package art.dinkel.einfachewoerter

import java.util.Locale
import kotlin.random.Random

/**
 * Liefert ohne Netzwerk spielbare Fünfer-Runden. Innerhalb einer Runde werden gleiche Antworten
 * möglichst vermieden; Fragen wiederholen sich erst nach Durchlauf des Katalogs.
 */
class OfflineRoundDeck(
    private val pool: List<QuizRound>,
    private var remainingIndexes: List<Int> = emptyList(),
    private val random: Random = Random.Default,
) {
    /**
     * A leftover list with out-of-range or repeated indexes is rejected here, so callers must
     * check stored data before passing it in.
     */
    init {
        require(pool.size >= QuizCatalog.QUESTIONS_PER_GAME) {
            "Der Offline-Katalog braucht mindestens fünf Fragen."
        }
        require(remainingIndexes.all { it in pool.indices }) {
            "Ungültiger Offline-Deckzustand."
        }
        require(remainingIndexes.distinct().size == remainingIndexes.size) {
            "Offline-Deck enthält doppelte Einträge."
        }
    }

    fun nextGame(): List<QuizRound> {
        // Leftovers too few for one game are thrown away and replaced by a full reshuffle, so
        // those questions are skipped in this cycle.
        if (remainingIndexes.size < QuizCatalog.QUESTIONS_PER_GAME) {
            remainingIndexes = pool.indices.shuffled(random)
        }
        val seen = linkedSetOf<String>()
        val selected = buildList {
            // The first pass keeps the leftover order and takes an index only if its correct
            // answer, trimmed and lowercased, is new. For example, answers Hund, hund, Katze,
            // Maus, Baum, Haus give positions 1 and 3 to 6. When there are not enough distinct
            // answers, the second pass tops up with unpicked leftovers in order.
            remainingIndexes.forEach { index ->
                val answerKey = pool[index].options[pool[index].correctIndex]
                    .trim()
                    .lowercase(Locale.ROOT)
                if (seen.add(answerKey) && size < QuizCatalog.QUESTIONS_PER_GAME) add(index)
            }
            if (size < QuizCatalog.QUESTIONS_PER_GAME) {
                remainingIndexes.filterNot { contains(it) }.take(QuizCatalog.QUESTIONS_PER_GAME - size).forEach { index ->
                    add(index)
                }
            }
        }
        check(selected.size == QuizCatalog.QUESTIONS_PER_GAME) {
            "Der Fragenkatalog braucht mindestens fünf Fragen."
        }
        remainingIndexes = remainingIndexes.filterNot(selected::contains)
        return selected.map { index ->
            val round = pool[index]
            val correctAnswer = round.options[round.correctIndex]
            // The options are reshuffled for each game, and correctIndex is found again by looking
            // up the answer text.
            val options = round.options.shuffled(random)
            round.copy(options = options, correctIndex = options.indexOf(correctAnswer))
        }
    }

    fun remaining(): List<Int> = remainingIndexes
}
