/*
 * Launches the app on a 360 by 640 dp extra-high-density screen and waits for the first round
 * header. It then dumps the semantics tree and draws the window into a PNG file. The NATIVE
 * graphics mode is what lets the drawing produce real pixels.
 */
package art.dinkel.einfachewoerter

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: `mvn test -Dtest=AppStart` opens the app as its host does, prints the texts on its
 * screen and writes the screenshot target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart : AppHost() {
    @Test
    fun start() {
        launch()
        // Any header containing "VON 5" means a five-round game is on screen, so nothing is
        // printed before the first round shows.
        show("VON 5", substring = true)
        compose.waitForIdle()
        // The unmerged tree keeps texts that a button merges into one node as separate entries.
        printTexts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode(), "")
        scenario!!.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot: target/screen.png")
    }

    /**
     * Walks depth first and prints each node's texts before its bracketed content descriptions.
     * The indent is passed on unchanged, so every line gets the same prefix.
     */
    private fun printTexts(node: SemanticsNode, indent: String) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(indent + it.text) }
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("$indent[$it]") }
        node.children.forEach { printTexts(it, indent) }
    }
}
