/*
 * Runs the quiz app as one Compose screen: `onCreate` hands control to `QuizApp`, which holds all
 * UI state and passes it to `QuizAppContent`. Every store and the multiplayer client share one
 * encrypted preference file. On first composition the app either resumes the saved offline game or
 * draws a fresh one from the deck. Two background threads then restore the multiplayer session and
 * look for a newer catalog package, posting their results back on the UI thread. A snapshot flow
 * saves the running game after every change.
 */
package art.dinkel.einfachewoerter

import android.content.SharedPreferences
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { QuizApp() }
    }

    /**
     * Builds an AES-256-GCM master key and opens encrypted preferences with it. Keys use
     * deterministic AES-256-SIV so that lookups by name still work, and values use AES-256-GCM.
     */
    private fun securePreferences(): SharedPreferences {
        val masterKey = MasterKey.Builder(this)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        return EncryptedSharedPreferences.create(
            this,
            "openrouter_credentials",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    @Composable
    private fun QuizApp() {
        var showSettings by remember { mutableStateOf(false) }
        var showMultiplayer by remember { mutableStateOf(false) }
        // Remembered so the encrypted file and key are opened once per composition, not on every
        // recomposition.
        val preferences = remember { securePreferences() }
        // The callback is empty, so the permission result is ignored here; the launcher is only
        // passed down for later use.
        val notificationLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
        val deck = remember { PersistentOfflineDeck(preferences) }
        val catalogStore = remember { CatalogPackageStore(preferences) }
        val catalogClient = remember { PublicCatalogClient() }
        val gameStore = remember { OfflineGameStore(preferences) }
        val multiplayer = remember { QuizMultiplayerClient(preferences) }
        var multiplayerResumeEpoch by remember { mutableIntStateOf(0) }
        // Reading the epoch recomposes the screen after a session restore.
        multiplayerResumeEpoch
        val multiplayerSignedIn = multiplayer.isSignedIn()
        var activeMultiplayerGame by remember { mutableStateOf<RemoteGame?>(null) }
        val savedGame = remember { gameStore.restore() }
        // Restore the stored multiplayer session and its active game off the main thread.
        LaunchedEffect(Unit) {
            // Recovery runs on a plain thread, and `runCatching` turns any failure into a null
            // game. The screen then shows no active game instead of crashing.
            Thread {
                val recovered = runCatching {
                    multiplayer.recoverSession()
                    // An active game is only fetched when recovery left the client signed in.
                    if (multiplayer.isSignedIn()) multiplayer.restoreActiveGame() else null
                }.getOrNull()
                // The results are applied on the UI thread, and the epoch bump triggers the
                // recomposition that reads `multiplayerSignedIn` again.
                runOnUiThread {
                    activeMultiplayerGame = recovered
                    multiplayerResumeEpoch += 1
                }
            }.start()
        }
        var catalogVersion by remember { mutableIntStateOf(catalogStore.version()) }
        var catalogRounds by remember { mutableStateOf(catalogStore.rounds()) }
        var availablePackage by remember { mutableStateOf<AvailablePackage?>(null) }
        var catalogPackageBusy by remember { mutableStateOf(false) }
        var catalogPackageError by remember { mutableStateOf<String?>(null) }
        // Package state used for the initial question selection.
        val initialCatalogRounds = catalogRounds
        val initialCatalogVersion = catalogVersion
        // This is true when the saved game was at NEXT_LEVEL or the stored flag is set. A missing
        // flag counts as set.
        var nextLevel by remember { mutableStateOf(savedGame?.level == QuizLevel.NEXT_LEVEL || preferences.getBoolean("next_level", true)) }
        var language by remember { mutableStateOf(savedGame?.language ?: QuizLanguage.GERMAN) }
        var dailyMode by remember { mutableStateOf(savedGame?.dailyMode ?: false) }
        // `Long.MIN_VALUE` marks that no daily challenge has been completed yet; both streaks
        // start at 0.
        var dailyProgress by remember {
            mutableStateOf(
                DailyChallengeProgress(
                    completedEpochDay = preferences.getLong("daily_completed_epoch_day", Long.MIN_VALUE),
                    currentStreak = preferences.getInt("daily_current_streak", 0),
                    bestStreak = preferences.getInt("daily_best_streak", 0),
                ),
            )
        }
        // Saved rounds are reused so a resumed game keeps its questions. Otherwise the deck draws
        // a new game for the current language, level and catalog package.
        var rounds by remember { mutableStateOf(savedGame?.rounds ?: deck.nextGame(language, if (nextLevel) QuizLevel.NEXT_LEVEL else QuizLevel.STANDARD, initialCatalogRounds, initialCatalogVersion)) }
        var session by remember { mutableStateOf(QuizSession(rounds, savedGame?.session ?: QuizSessionState())) }
        // -1 means no answer has been chosen for the current round.
        var selectedIndex by remember { mutableIntStateOf(savedGame?.selectedIndex ?: -1) }
        // This is derived for a resumed game, for example selectedIndex 2 against correctIndex 2
        // gives true. It stays null while nothing is selected.
        var answeredCorrectly by remember { mutableStateOf<Boolean?>(if (selectedIndex >= 0) selectedIndex == session.currentRound.correctIndex else null) }
        // The explanation depth defaults to 1 when there is no saved game.
        var explanationLevel by remember { mutableIntStateOf(savedGame?.explanationDepth ?: 1) }
        var facilitatorMode by remember { mutableStateOf(savedGame?.facilitatorMode ?: false) }

        LaunchedEffect(Unit) {
            // Persist every change to the running game.
            launch {
                // `snapshotFlow` tracks every state read inside the block and emits a new snapshot
                // when any of them changes. It also emits once at the start, so the current state
                // is saved immediately.
                snapshotFlow {
                    OfflineGameState(
                        language = language,
                        level = if (nextLevel) QuizLevel.NEXT_LEVEL else QuizLevel.STANDARD,
                        rounds = rounds,
                        session = session.state,
                        selectedIndex = selectedIndex,
                        facilitatorMode = facilitatorMode,
                        dailyMode = dailyMode,
                        explanationDepth = explanationLevel,
                    )
                }.collect { gameStore.save(it) }
            }
            // Look for a newer public question package off the main thread.
            Thread {
                // The check only offers a package newer than the installed one, for example
                // current 5 against installed 4. Network or parse failures give null, which hides
                // the offer.
                val update = runCatching { catalogClient.availablePackage() }.getOrNull()
                    ?.takeIf { it.currentVersion > catalogVersion }
                runOnUiThread { availablePackage = update }
            }.start()
        }

        // Back closes settings first and multiplayer second. When neither is open, the handler is
        // disabled and the system handles back normally.
        BackHandler(enabled = showSettings || showMultiplayer) {
            if (showSettings) showSettings = false else showMultiplayer = false
        }

        SimpleWordsTheme {
            // The activity itself is passed so that the content can reach the activity context.
            QuizAppContent(
                showSettings, language, showMultiplayer, deck, gameStore, activeMultiplayerGame,
                nextLevel, catalogRounds, catalogVersion,
                rounds, session, selectedIndex, answeredCorrectly, explanationLevel,
                facilitatorMode, dailyMode, this, preferences, multiplayer,
                multiplayerSignedIn, notificationLauncher,
                catalogPackageError, catalogPackageBusy, catalogClient, availablePackage, multiplayerResumeEpoch,
                dailyProgress, catalogStore,
            )
        }
    }

}
