/*
 * Checks the German catalog and the English pool against editorial rules. The German catalog must
 * hold 300 rounds that EditorialQuality.audit accepts with no messages, and altered copies of it
 * must make the audit name each fault. A deck built on Robolectric shared preferences draws an
 * English game, which must have five distinct rounds in the harder wording. The English pool must
 * keep unique answers, keep each answer out of its own description, contain every explained term
 * in the text and spread correct positions evenly.
 */
package art.dinkel.einfachewoerter

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuestionDataTest {
    private val deck = PersistentOfflineDeck(
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("deck", Context.MODE_PRIVATE),
    )

    @Test
    fun germanCatalogPassesItsAudit() {
        assertEquals(300, QuizCatalog.offlineRounds.size)
        assertEquals(emptyList<String>(), EditorialQuality.audit(QuizCatalog.offlineRounds))
    }

    @Test
    fun auditNamesLeaksMetaTextAndUnbalancedPositions() {
        val rounds = QuizCatalog.offlineRounds.toMutableList()
        // Question numbers in audit messages count from 1, so a fault in rounds[0] must be
        // reported as Frage 1.
        rounds[0] = rounds[0].copy(description = "Ein Buch aus Seiten, gebunden zwischen zwei Deckeln.")
        rounds[1] = rounds[1].copy(description = "Die richtige Antwort ist ein periodisch erscheinendes Druckerzeugnis.")
        // Reversing the three options moves the answer from index i to 2 - i, so 0 becomes 2. An
        // answer at index 1 would not move, so this step depends on rounds[8] having its answer
        // elsewhere.
        rounds[8] = rounds[8].copy(options = rounds[8].options.reversed(), correctIndex = 2 - rounds[8].correctIndex)
        val messages = EditorialQuality.audit(rounds)
        assertTrue(messages.contains("Frage 1 leakt den Lösungsbegriff."))
        assertTrue(messages.contains("Frage 2 enthält redaktionellen Meta-Text."))
        assertTrue(messages.any { it.startsWith("Korrekte Antworten sind nicht positionsbalanciert") })
    }

    @Test
    fun englishGameDrawsFiveEnglishRoundsWithTheHarderWording() {
        // associateBy keeps the last round when an answer repeats. The last test checks that the
        // pool's answers are unique.
        val byAnswer = EnglishQuizCatalog.rounds.associateBy { it.options[it.correctIndex] }
        val game = deck.nextGame(QuizLanguage.ENGLISH, QuizLevel.NEXT_LEVEL)
        assertEquals(5, game.size)
        assertEquals(5, game.map { it.options[it.correctIndex] }.distinct().size)
        game.forEach { round ->
            val source = byAnswer.getValue(round.options[round.correctIndex])
            assertEquals(source.forLevel(QuizLevel.NEXT_LEVEL, QuizLanguage.ENGLISH).description, round.description)
        }
        val container = byAnswer.getValue("Bottle")
        assertTrue(container.forLevel(QuizLevel.NEXT_LEVEL, QuizLanguage.ENGLISH).description.contains("retention volume"))
        assertTrue(container.forLevel(QuizLevel.STANDARD, QuizLanguage.ENGLISH).description.contains("an aqueous medium"))
        val bowl = QuizCatalog.offlineRounds.first { it.options[it.correctIndex] == "Schüssel" }
        assertTrue(bowl.forLevel(QuizLevel.NEXT_LEVEL, QuizLanguage.GERMAN).description.startsWith("Tiefes offenes Hohlkörper zwecks"))
    }

    @Test
    fun englishPoolKeepsTheRulesOfTheGermanOne() {
        val rounds = EnglishQuizCatalog.rounds
        assertEquals(rounds.size, rounds.map { it.options[it.correctIndex].lowercase() }.distinct().size)
        rounds.forEach { round ->
            val answer = round.options[round.correctIndex]
            assertTrue(answer, !Regex("\\b${answer}\\b", RegexOption.IGNORE_CASE).containsMatchIn(round.description))
            assertTrue(answer, round.termExplanations.all { round.description.contains(it.term) })
        }
        // Exactly 8 correct answers must sit at each of the positions 0, 1 and 2.
        assertEquals(listOf(8, 8, 8), (0..2).map { position -> rounds.count { it.correctIndex == position } })
    }
}
