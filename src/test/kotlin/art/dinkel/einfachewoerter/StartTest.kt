/*
 * Launches the app and expects round one of a German game, with every option of the saved first
 * round on screen.
 */
package art.dinkel.einfachewoerter

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest : AppHost() {
    @Test
    fun opensOnRoundOneOfAGermanGame() {
        launch()
        show("RUNDE 1 VON 5")
        show("Wähle deine Deutung")
        savedGame().rounds[0].options.forEach { show(it) }
    }
}
