/*
 * Lays out the whole app frame over QuizBackdrop with a transparent Scaffold and sends every user
 * action to the shared state holders it receives. The language button flips the language and turns
 * daily mode off, and only then calls restart, so restart sees both changes already made. The
 * bottom bar exists only while availablePackage holds an update. Installing it through
 * catalogStore.apply either commits the returned rounds, the version and the cleared offer
 * together, or leaves them untouched and shows an error. The content area comes from
 * QuizAppInsetsContent, which returns a function that is called at once with the Scaffold's
 * insets.
 */
package art.dinkel.einfachewoerter

import android.content.SharedPreferences
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import art.dinkel.einfachewoerter.MainActivity.Companion.restart

/**
 * The app's frame: the top bar with the logo, the language switch and the settings button, the
 * offer of a newer question package at the bottom, and between them the screen that
 * QuizAppInsetsContent picks. It works on the very state holders that QuizApp owns.
 */
@Composable
internal fun QuizAppContent(
    showSettings: MutableState<Boolean>,
    language: MutableState<QuizLanguage>,
    showMultiplayer: MutableState<Boolean>,
    deck: PersistentOfflineDeck,
    gameStore: OfflineGameStore,
    activeMultiplayerGame: MutableState<RemoteGame?>,
    nextLevel: MutableState<Boolean>,
    catalogRounds: MutableState<List<QuizRound>>,
    catalogVersion: MutableIntState,
    rounds: MutableState<List<QuizRound>>,
    session: MutableState<QuizSession>,
    selectedIndex: MutableIntState,
    answeredCorrectly: MutableState<Boolean?>,
    explanationLevel: MutableIntState,
    facilitatorMode: MutableState<Boolean>,
    dailyMode: MutableState<Boolean>,
    activity: MainActivity,
    preferences: SharedPreferences,
    multiplayer: QuizMultiplayerClient,
    multiplayerSignedIn: Boolean,
    notificationLauncher: ManagedActivityResultLauncher<String, Boolean>,
    catalogPackageError: MutableState<String?>,
    catalogPackageBusy: MutableState<Boolean>,
    catalogClient: PublicCatalogClient,
    availablePackage: MutableState<CatalogUpdate?>,
    multiplayerResumeEpoch: MutableIntState,
    dailyProgress: MutableState<DailyChallengeProgress>,
    catalogStore: CatalogPackageStore,
) {
    // Read from the language state, so flipping the language recomposes this function and every
    // label below switches between German and English in the same pass.
    val german = language.value == QuizLanguage.GERMAN
    QuizBackdrop {
        // The transparent container lets whatever QuizBackdrop draws show behind both bars and the
        // content.
        Scaffold(
            containerColor = Color.Transparent,
            topBar = {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    BrandLogo(compact = true)
                    // The weighted spacer takes all free width, pushing the language button and
                    // the settings icon to the right edge while the logo stays on the left.
                    Spacer(Modifier.weight(1f))
                    // The switch shows the language in use; a tap starts a new game in the other one,
                    // as the grade switch does.
                    TextButton(onClick = {
                        language.value = language.value.flip()
                        dailyMode.value = false
                        restart(deck, language, nextLevel, catalogRounds, catalogVersion, rounds, session, selectedIndex, answeredCorrectly, explanationLevel, gameStore, facilitatorMode, dailyMode)
                    }) {
                        Text(language.value.label, fontWeight = FontWeight.Black)
                    }
                    // Only raises the flag; the code that reads showSettings decides what opens,
                    // and nothing in this function lowers it again.
                    IconButton(onClick = { showSettings.value = true }) {
                        // The German description is the handle the tests use to find this button,
                        // so changing the text breaks them.
                        Icon(Icons.Outlined.Settings, contentDescription = if (german) "Einstellungen" else "Settings", tint = Ivory)
                    }
                }
            },
            bottomBar = {
                availablePackage.value?.let { update ->
                    Surface(color = Panel) {
                        // This panel is composed only while availablePackage is non-null, so
                        // setting it to null after an install removes the whole bottom bar.
                        Column(
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 10.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            // Shows the offered version and the size of addedRounds. For example,
                            // version 4 with 30 added rounds reads "Neues Fragenpaket · Version 4
                            // · 30 Fragen" in German.
                            Text(
                                if (german) "Neues Fragenpaket · Version ${update.version} · ${update.addedRounds.size} Fragen" else "New question package · version ${update.version} · ${update.addedRounds.size} questions",
                                color = Ink,
                                fontWeight = FontWeight.Bold,
                            )
                            // Appears only after a failed install and disappears after the next
                            // successful one, because within this function only the install
                            // handlers write this state.
                            catalogPackageError.value?.let { Text(it, color = ErrorRed) }
                            // Installing stores the rounds; the deck draws from them from the next game on.
                            Button(
                                onClick = {
                                    runCatching { catalogStore.apply(update) }
                                        .onSuccess { installed ->
                                            catalogRounds.value = installed
                                            // Set only after apply has returned, so the version
                                            // never runs ahead of the rounds actually stored.
                                            catalogVersion.intValue = update.version
                                            // Clearing the offer hides the bar and the button with
                                            // it, so the same update cannot be installed twice
                                            // from here.
                                            availablePackage.value = null
                                            catalogPackageError.value = null
                                        }
                                        .onFailure { catalogPackageError.value = it.message ?: "Fragenpaket konnte nicht installiert werden." }
                                },
                                enabled = !catalogPackageBusy.value,
                                modifier = Modifier.fillMaxWidth(),
                                colors = ButtonDefaults.buttonColors(containerColor = GoldAccent, contentColor = Night),
                            ) {
                                // The button is also disabled while catalogPackageBusy is true, a
                                // state this function reads but never sets.
                                Text(if (german) "Fragenpaket installieren" else "Install question package", fontWeight = FontWeight.Black)
                            }
                        }
                    }
                }
            },
        ) { insets ->
            QuizAppInsetsContent(
                activity, preferences, deck, gameStore, multiplayer, multiplayerSignedIn, notificationLauncher,
                showSettings, language, nextLevel, catalogRounds, catalogVersion, rounds, session, selectedIndex,
                answeredCorrectly, explanationLevel, facilitatorMode, dailyMode, catalogPackageError, catalogPackageBusy,
                catalogClient, availablePackage, showMultiplayer, activeMultiplayerGame, multiplayerResumeEpoch, dailyProgress,
            )(insets)
        }
    }
}
