/*
 * Covers the multiplayer lobby end to end in the app, and the client on its own. The app part runs
 * through setting the server address, signing in, turning discoverability on, and finding and
 * challenging a player. It also covers receiving, notifying and declining a challenge, and showing
 * a connection error once the server is gone. Further players are extra clients on the same local
 * server, each with its own preference file.
 */
package art.dinkel.einfachewoerter

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MultiplayerLobbyTest : AppHost() {
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /** Another device with its own client on the same server. */
    private fun player(name: String, discoverable: Boolean = true) =
        QuizMultiplayerClient(context.getSharedPreferences("device_$name", Context.MODE_PRIVATE)).apply {
            // Every extra player gets its own preference file and is pointed at the local server
            // before its profile is created, so profiles stay separate as they would on separate
            // devices.
            configure(server.url)
            createProfile(name)
            setDiscoverable(discoverable)
        }

    /**
     * Counts every notification posted so far, read through the Robolectric shadow of the system
     * notification manager.
     */
    private fun notifications() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.size

    /**
     * Expects exactly one editable text field on screen and replaces its whole content.
     */
    private fun type(text: String) = compose.onNode(hasSetTextAction()).performTextReplacement(text)

    private fun gone(text: String) = compose.waitUntil(5_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    @Test
    fun signsInFindsChallengesAndAnswersChallenges() {
        // Granting the permission up front lets the app post challenge notifications without a
        // prompt.
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // A value that is not the server's address makes the lobby start at the server form.
        preferences().edit().putString("server_url", "kein-server").commit()
        launch()
        tap("Mehrspieler-QR öffnen")
        show("SERVER-ADRESSE")
        type(server.url)
        tap("Server verwenden")
        show("Server gespeichert. Du kannst dich jetzt anmelden.")
        show("KOSTENLOS ANMELDEN")
        type("Mira")
        tap("Name speichern")
        show("@Mira")
        // The discoverable switch must be the only toggleable node. The test waits until it is
        // enabled, checks that it starts off, then waits until it shows on.
        compose.waitUntil(5_000) { runCatching { compose.onNode(isToggleable()).assertIsEnabled() }.isSuccess }
        compose.onNode(isToggleable()).assertIsOff().performClick()
        compose.waitUntil(5_000) { runCatching { compose.onNode(isToggleable()).assertIsOn() }.isSuccess }

        val lars = player("Lars")
        // The prefix "La" is enough to find Lars.
        type("La")
        tap("Nutzer:in finden")
        tap("@Lars")
        show("Fünf-Runden-Duell an @Lars gesendet.")
        tap("Aktualisieren")
        show("WARTET AUF ANTWORT")
        show("Herausforderung an @Lars gesendet")

        lars.invite(lars.searchPlayers("mi").single())
        // Fifteen seconds of test clock let the lobby's periodic refresh fetch the new challenge
        // and post its notification without a tap.
        compose.mainClock.advanceTimeBy(15_000)
        show("@Lars fordert dich heraus")
        assertEquals(1, notifications())
        tap("Aktualisieren")
        show("Duelle sind aktuell.")
        // A manual refresh finds the same challenge again but posts nothing more, because its id
        // is already recorded as notified.
        assertEquals(1, notifications())
        tap("Ablehnen")
        show("Herausforderung abgelehnt.")
        tap("Aktualisieren")
        gone("@Lars fordert dich heraus")

        scenario!!.recreate()
        tap("Mehrspieler-QR öffnen")
        show("@Mira")
        // With the server stopped, the next refresh must show the connection failure text.
        server.stop()
        show("Aktualisieren")
        tap("Aktualisieren")
        show("Connection refused", substring = true)
    }

    /**
     * Checks how the client's sign-in behaves across address changes. A blank name still yields a
     * nickname, a padded address comes back trimmed, and an ftp address throws. The later save of
     * the same address signs out but keeps a profile that recoverSession restores. A failed
     * recovery while the server is down keeps the session and the nickname.
     */
    @Test
    fun clientKeepsOrDropsTheSignInWithTheAddress() {
        val client = QuizMultiplayerClient(context.getSharedPreferences("client", Context.MODE_PRIVATE))
        client.configure(server.url)
        client.createProfile("")
        assertTrue(client.isSignedIn)
        assertTrue(client.nickname.isNotBlank())
        assertEquals(server.url, client.saveServerUrl(" ${server.url} "))
        assertTrue(client.isSignedIn)
        assertThrows(IllegalArgumentException::class.java) { client.saveServerUrl("ftp://irgendwo") }
        client.saveServerUrl(server.url)
        assertFalse(client.isSignedIn)
        assertTrue(client.hasRestorableProfile)
        assertNotEquals(null, client.recoverSession())
        assertTrue(client.isSignedIn)
        server.stop()
        assertNull(client.recoverSession())
        assertTrue(client.isSignedIn)
        assertTrue(client.nickname.isNotBlank())
    }

    /**
     * Lars's duplicate invitation shows up only once, with senders listed as Lars then Uwe.
     * Declining returns null and removes that challenge. Accepting returns an active five-round
     * game, which Lars then discovers as the same game.
     */
    @Test
    fun clientAnswersChallengesAndSeesEachSenderOnce() {
        val mira = player("Mira")
        val lars = player("Lars")
        val target = lars.searchPlayers("Mira").single()
        lars.invite(target)
        lars.invite(target)
        player("Uwe").invite(target)
        val received = mira.invitations()
        assertEquals(listOf("Lars", "Uwe"), received.map { it.senderNickname })
        assertNull(mira.respond(received[1].id, false))
        assertEquals(listOf("Lars"), mira.invitations().map { it.senderNickname })
        val game = mira.respond(received[0].id, true)!!
        assertEquals("ACTIVE", game.status)
        assertEquals(5, game.rounds.size)
        assertEquals("Lars", game.opponent.nickname)
        assertEquals(game, lars.discoverAcceptedGame()?.let { mira.game(it.id) })
    }
}
