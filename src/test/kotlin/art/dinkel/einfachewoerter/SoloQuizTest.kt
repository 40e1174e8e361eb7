/*
 * Plays a whole German game through the UI. A wrong first answer opens an explanation whose depth
 * goes from 1/3 to 2/3, followed by the leader mode. Recreating the activity mid-game must resume
 * on round 3 with the saved session. The result must read 4 of 5 and 80 points. Replaying and
 * starting a new match must each draw a different set of rounds, and tapping DE switches to an
 * English game.
 */
package art.dinkel.einfachewoerter

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SoloQuizTest : AppHost() {
    @Test
    fun playsFiveRoundsResumesAndSwitchesLanguage() {
        launch()
        show("RUNDE 1 VON 5")
        answer(1, right = false)
        show("Kurz gelöst: richtige Route")
        show("Erklärtiefe 1/3")
        tap("Mehr")
        show("Erklärtiefe 2/3")
        tap("Leitmodus")
        show("LEITMODUS")
        show("FÜR DIE SPIELLEITUNG")
        tap("Nächste Arena-Runde")
        show("RUNDE 2 VON 5")
        answer(2, right = true)
        tap("Nächste Arena-Runde")
        answer(3, right = true)

        scenario!!.recreate()
        show("RUNDE 3 VON 5")
        show("Richtig im Arena-Kreis")
        // Position is 0-based, so round 3 is position 2. The two right answers so far give a score
        // of 2.
        assertEquals(QuizSessionState(position = 2, score = 2, answered = true), savedGame().session)

        tap("Nächste Arena-Runde")
        answer(4, right = true)
        tap("Nächste Arena-Runde")
        answer(5, right = true)
        show("RUNDE 5 VON 5")
        tap("Zum Arena-Ergebnis")
        show("4 von 5 richtig")
        show("80 Punkte")
        show("1. W: ${round(1).options[round(1).correctIndex]}")

        val played = savedGame().rounds
        tap("Erneut spielen")
        show("RUNDE 1 VON 5")
        assertNotEquals(played, savedGame().rounds)
        val fresh = savedGame().rounds
        tap("Neues Match")
        assertNotEquals(fresh, savedGame().rounds)

        tap("DE")
        show("ROUND 1 OF 5")
        val english = EnglishQuizCatalog.rounds.map { it.options[it.correctIndex] }
        assertTrue(savedGame().rounds.all { it.options[it.correctIndex] in english })
    }
}
