/*
 * Plays a full five-round duel in the app against a second client on the same local server. The
 * duel includes a round the opponent already decided, a recreated activity, the finished result
 * and a rematch invitation.
 */
package art.dinkel.einfachewoerter

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DuelTest : AppHost() {
    @Test
    fun playsAnAcceptedChallengeToTheEndAndAsksForARematch() {
        // Mira shares the app's preferences, so the launched app is already signed in as her. Lars
        // has his own preference file and must be pointed at the server explicitly.
        val mira = QuizMultiplayerClient(preferences()).apply { createProfile("Mira"); setDiscoverable(true) }
        val lars = QuizMultiplayerClient(
            ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("device_lars", Context.MODE_PRIVATE),
        ).apply { configure(server.url); createProfile("Lars") }
        lars.invite(lars.searchPlayers("Mira").single())
        launch()
        tap("Mehrspieler-QR öffnen")
        tap("Annehmen")
        show("DUELL · RUNDE 1 VON 5")
        val game = mira.restoreActiveGame()!!
        fun option(round: Int, right: Boolean = true): String {
            val question = game.rounds[round - 1].round
            // A wrong pick is the next option in a cycle of three: correct index 2 gives 0.
            val index = if (right) question.correctIndex else (question.correctIndex + 1) % 3
            // Index 1 gives "B · " followed by the option text, matching the answer button's
            // label.
            return "${'A' + index} · ${question.options[index]}"
        }
        game.rounds[0].round.options.forEachIndexed { index, text -> show("${'A' + index} · $text") }
        tap(option(1))
        show("DUELL · RUNDE 2 VON 5")
        show("Du 1 : 0 @Lars")

        // Mira's client answers round two first, so the app's own tap is refused and the game
        // moves on to round three.
        mira.answer(game.id, game.rounds[1].id, 0)
        tap(option(2))
        show("Runde wurde bereits entschieden.")
        show("DUELL · RUNDE 3 VON 5")

        scenario!!.recreate()
        tap("Mehrspieler-QR öffnen")
        show("DUELL · RUNDE 3 VON 5")
        tap(option(3))
        show("DUELL · RUNDE 4 VON 5")
        tap(option(4, right = false))
        show("DUELL · RUNDE 5 VON 5")
        tap(option(5))
        show("Warte auf @Lars …")

        game.rounds.forEach { lars.answer(game.id, it.id, it.round.correctIndex) }
        // Advancing the test clock lets the app's pending refresh see the game as finished.
        compose.mainClock.advanceTimeBy(1_500)
        val final = mira.game(game.id)
        assertEquals("FINISHED", final.status)
        show("Duell beendet · ${final.myScore} : ${final.opponentScore}")
        // The rematch sends a fresh invitation, so Lars's list must then show one from Mira.
        tap("Revanche gegen @Lars")
        show("FREUND:IN HERAUSFORDERN")
        assertEquals(listOf("Mira"), lars.invitations().map { it.senderNickname })
    }
}
