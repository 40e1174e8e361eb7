/*
 * Saves one in-progress offline quiz as a single JSON string under a fixed SharedPreferences key
 * and rebuilds it later. save encodes the language, level, session counters, the selected answer,
 * the mode flags and each round with its options, correct index and term explanations. restore
 * decodes that JSON and checks the version, the round count, the session against the rounds, and
 * the answer selection.
 */
package art.dinkel.einfachewoerter

import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * Persistiert den gesamten offline-aktiven Spielstand inklusive exakter Fragenreihenfolge.
 * Beim Wiederherstellen wird der Zustand geprüft; defekte Zustände werden entfernt,
 * statt Fragen nachträglich umzuinterpretieren.
 */
class OfflineGameStore(private val preferences: SharedPreferences) {
    /**
     * A missing entry returns null straight from restore through the inline lambda without
     * clearing anything. Only a thrown exception, such as a JSONException, a failed check or an
     * unknown enum name, reaches getOrElse.
     */
    fun restore(): OfflineGameState? =
        runCatching {
            val raw = preferences.getString(KEY, null) ?: return null
            decode(raw)
        }.getOrElse {
            clear()
            null
        }

    fun save(state: OfflineGameState) {
        // A state whose round count differs from QUESTIONS_PER_GAME throws
        // IllegalArgumentException before anything is written, so a written checkpoint always has
        // the count that decode checks for.
        require(state.rounds.size == QuizCatalog.QUESTIONS_PER_GAME)
        // apply queues the write and returns at once; restore in the same process still sees the
        // new value.
        preferences.edit().putString(KEY, encode(state).toString()).apply()
    }

    fun clear() {
        preferences.edit().remove(KEY).apply()
    }

    private fun encode(state: OfflineGameState): JSONObject {
        val data = JSONObject()
            .put("version", VERSION)
            .put("language", state.language.name)
            .put("level", state.level.name)
            .put("position", state.session.position)
            .put("score", state.session.score)
            .put("answered", state.session.answered)
            .put("selectedIndex", state.selectedIndex)
            .put("facilitatorMode", state.facilitatorMode)
            .put("dailyMode", state.dailyMode)
            .put("explanationDepth", state.explanationDepth)
        val rounds = JSONArray()
        state.rounds.forEach { round ->
            rounds.put(
                JSONObject()
                    .put("description", round.description)
                    .put("options", JSONArray(round.options))
                    .put("correctIndex", round.correctIndex)
                    .put("terms", JSONArray().apply {
                        round.termExplanations.forEach {
                            put(
                                JSONObject()
                                    .put("term", it.term)
                                    .put("plainMeaning", it.plainMeaning),
                            )
                        }
                    }),
            )
        }
        data.put("rounds", rounds)
        return data
    }

    private fun decode(raw: String): OfflineGameState {
        val data = JSONObject(raw)
        // optInt yields 0 for a missing version, so a checkpoint without the field, or with
        // another version, fails here and is then removed by restore.
        check(data.optInt("version") == VERSION)
        val language = QuizLanguage.valueOf(data.getString("language"))
        val level = QuizLevel.valueOf(data.getString("level"))
        val rawRounds = data.getJSONArray("rounds")
        check(rawRounds.length() == QuizCatalog.QUESTIONS_PER_GAME)
        val rounds = List(rawRounds.length()) { roundIndex ->
            val round = rawRounds.getJSONObject(roundIndex)
            val options = round.getJSONArray("options")
            val parsedOptions = List(options.length()) { optionIndex -> options.getString(optionIndex) }
            // A round saved without a terms array decodes with an empty explanation list instead
            // of failing.
            val terms = round.optJSONArray("terms")?.let { array ->
                List(array.length()) { index ->
                    val item = array.getJSONObject(index)
                    TermExplanation(item.getString("term"), item.getString("plainMeaning"))
                }
            }.orEmpty()
            QuizRound(
                round.getString("description"),
                parsedOptions,
                round.getInt("correctIndex"),
                terms,
            )
        }
        val session = QuizSessionState(
            position = data.getInt("position"),
            score = data.getInt("score"),
            answered = data.getBoolean("answered"),
        )
        // Constructing the session validates the state against the rounds.
        QuizSession(rounds, session)
        // A missing selectedIndex reads as -1, meaning no choice. For example, answered=true with
        // -1 fails the next check, and so does answered=false with 1.
        val selectedIndex = data.optInt("selectedIndex", -1)
        check(selectedIndex in -1..2)
        check(if (session.answered) selectedIndex in 0..2 else selectedIndex == -1)
        // The mode flags default to false and the depth defaults to 1 when absent. A stored depth
        // outside 1..3 is clamped rather than rejected, so 5 becomes 3 and 0 becomes 1.
        return OfflineGameState(
            language = language,
            level = level,
            rounds = rounds,
            session = session,
            selectedIndex = selectedIndex,
            facilitatorMode = data.optBoolean("facilitatorMode", false),
            dailyMode = data.optBoolean("dailyMode", false),
            explanationDepth = data.optInt("explanationDepth", 1).coerceIn(1, 3),
        )
    }

    private companion object {
        /**
         * The key is fixed, so a format change is detected only through the version field inside
         * the JSON.
         */
        const val KEY = "offline_game_checkpoint_v1"
        const val VERSION = 1
    }
}
