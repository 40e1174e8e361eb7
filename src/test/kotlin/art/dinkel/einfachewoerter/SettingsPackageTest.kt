/*
 * Tests package handling on the settings screen through AppHost's launch, show, tap, preferences,
 * savedGame, compose, scenario and server helpers. The UI test installs the offered version-2
 * package and checks for updates twice: once while the server runs and once after it is stopped.
 * It then flips the level switch, checks that the saved game's wording follows the stored
 * next_level flag, and leaves settings. The second test calls CatalogPackageStore directly.
 * Applying updates in order merges their rounds and skips a repeated round, and an update that
 * starts from an older version throws without changing the stored version.
 */
package art.dinkel.einfachewoerter

import android.content.Context
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsPackageTest : AppHost() {
    /**
     * Finds each saved round's source by its correct answer among the built-in rounds plus the
     * installed package rounds. It then expects the saved description to equal that source's
     * German wording for the given level.
     */
    private fun assertWording(level: QuizLevel) {
        val pool = QuizCatalog.offlineRounds + CatalogPackageStore(preferences()).rounds()
        savedGame().rounds.forEach { round ->
            val source = pool.first { it.options[it.correctIndex] == round.options[round.correctIndex] }
            assertEquals(source.forLevel(level, QuizLanguage.GERMAN).description, round.description)
        }
    }

    @Test
    fun installsTheOfferedPackageAndChecksAgain() {
        launch()
        show("Neues Fragenpaket · Version 2 · 3 Fragen")
        tap("Fragenpaket installieren")
        compose.onNodeWithContentDescription("Einstellungen").performClick()
        show("Version 2 · 3 Fragen geladen")
        assertEquals(2, CatalogPackageStore(preferences()).version())
        tap("Nach Aktualisierungen suchen")
        show("Dein Fragenpaket ist bereits aktuell.")
        // With the server stopped, the same check must show the failure message instead of the
        // up-to-date message.
        server.stop()
        tap("Nach Aktualisierungen suchen")
        show("Fragenpaket konnte gerade nicht geprüft werden.")

        // Only one toggleable node is expected here. It starts on, and one click turns it off.
        compose.onNode(isToggleable()).assertIsOn().performClick()
        compose.onNode(isToggleable()).assertIsOff()
        // The default of true makes this pass only if false was actually stored under next_level.
        assertFalse(preferences().getBoolean("next_level", true))
        assertWording(QuizLevel.STANDARD)
        compose.onNode(isToggleable()).performClick()
        // The default of false makes this pass only if true was stored.
        assertTrue(preferences().getBoolean("next_level", false))
        assertWording(QuizLevel.NEXT_LEVEL)

        // Going back must lead to round 1 of the game, where no toggle is shown.
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        show("RUNDE 1 VON 5")
        assertTrue(compose.onAllNodes(isToggleable()).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun applyingAPackageMergesItsRoundsAndRefusesAnOlderOne() {
        val store = CatalogPackageStore(
            ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("packages", Context.MODE_PRIVATE),
        )
        val first = QuizRound("Flaches Brett zum Schneiden von Brot.", listOf("Brettchen", "Teller", "Deckel"), 0)
        val second = QuizRound("Gefäß zum Kochen von Wasser.", listOf("Topf", "Glas", "Tasse"), 0)
        val release = CatalogRelease(2, "Paket", "2026-12-01", listOf(first, second))
        assertEquals(listOf(first, second), store.apply(CatalogUpdate(1, 2, listOf(release))))
        // sameAgain differs from first only in letter case, a leading space, option order and
        // index. Its answer is still Brettchen: the reversed options put it at index 2. The merge
        // below must therefore keep first and add only third.
        val sameAgain = first.copy(description = " flaches brett zum schneiden von brot.", options = first.options.reversed(), correctIndex = 2)
        val third = QuizRound("Gerät mit Uhrwerk, das morgens klingelt.", listOf("Wecker", "Radio", "Lampe"), 0)
        val next = CatalogRelease(3, "Paket", "2026-12-02", listOf(sameAgain, third))
        assertEquals(listOf(first, second, third), store.apply(CatalogUpdate(2, 3, listOf(next))))
        assertEquals(3, store.version())
        assertEquals(listOf(first, second, third), store.rounds())
        // Once version 3 is stored, an update from version 1 must throw IllegalArgumentException
        // and leave the version at 3.
        assertThrows(IllegalArgumentException::class.java) { store.apply(CatalogUpdate(1, 2, listOf(release))) }
        assertEquals(3, store.version())
    }
}
