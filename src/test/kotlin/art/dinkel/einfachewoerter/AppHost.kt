package art.dinkel.einfachewoerter

import android.content.SharedPreferences
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.performSemanticsAction
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.annotation.Config
import stubs.AndroidKeyStoreStandIn
import stubs.QuizServerStandIn

/**
 * Runs MainActivity the way its host does: the keystore stand-in installed, the local server
 * started, and both server settings of the app's preferences pointing at it.
 */
@Config(qualifiers = "w360dp-h640dp")
abstract class AppHost {
    @get:Rule
    val compose = createEmptyComposeRule()
    lateinit var server: QuizServerStandIn
    var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun startHost() {
        AndroidKeyStoreStandIn.install()
        server = QuizServerStandIn().start()
        preferences().edit().putString("catalog_url", server.url).putString("server_url", server.url).commit()
    }

    @After
    fun stopHost() {
        scenario?.close()
        server.stop()
    }

    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** The app's own encrypted preference file. */
    fun preferences(): SharedPreferences {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val key = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        return EncryptedSharedPreferences.create(
            context, "openrouter_credentials", key,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    /** The running game as the app saved it. */
    fun savedGame(): OfflineGameState = OfflineGameStore(preferences()).restore()!!

    fun round(number: Int) = savedGame().rounds[number - 1]

    /** Picks the right option of the given round, or a wrong one. */
    fun answer(number: Int, right: Boolean = true) {
        val round = round(number)
        val correct = round.options[round.correctIndex]
        tap(if (right) correct else round.options.first { it != correct })
    }

    fun show(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
        return compose.onNodeWithText(text, substring)
    }

    /** Clicks an enabled control through its click action, wherever the screen has scrolled it. */
    fun tap(text: String) {
        show(text).assertIsEnabled().performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }
}
