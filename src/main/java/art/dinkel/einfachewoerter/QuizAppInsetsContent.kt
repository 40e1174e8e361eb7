/*
 * Renders the main content area inside the given insets and picks one of four screens from shared
 * Compose state: settings, multiplayer, the result of a finished session, or the quiz. Every piece
 * of state is a holder passed in from the activity, so the callbacks only mutate those holders and
 * recomposition then selects the next screen. Quiz actions first update the selection, answer or
 * explanation state and then call checkpoint with the game store. Restarts go through restart.
 * Daily completion is written to preferences. Catalog checks run on a worker thread and post their
 * outcome back to the UI thread.
 */
package art.dinkel.einfachewoerter

import android.content.SharedPreferences
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import art.dinkel.einfachewoerter.MainActivity.Companion.checkpoint
import art.dinkel.einfachewoerter.MainActivity.Companion.newDailyGame
import art.dinkel.einfachewoerter.MainActivity.Companion.restart
import java.time.LocalDate

/**
 * Keeps no state of its own. Every holder comes in through the constructor, so a write made here
 * reaches every other reader of the same object.
 */
internal class QuizAppInsetsContent(
    private val activity: MainActivity,
    private val preferences: SharedPreferences,
    private val localDeck: PersistentOfflineDeck,
    private val gameStore: OfflineGameStore,
    private val multiplayerClient: QuizMultiplayerClient,
    private val multiplayerSignedIn: Boolean,
    private val notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val showSettings: MutableState<Boolean>,
    private val language: MutableState<QuizLanguage>,
    private val nextLevel: MutableState<Boolean>,
    private val downloadedRounds: MutableState<List<QuizRound>>,
    private val catalogVersion: MutableIntState,
    private val rounds: MutableState<List<QuizRound>>,
    private val session: MutableState<QuizSession>,
    private val selectedIndex: MutableIntState,
    private val correct: MutableState<Boolean?>,
    private val explanationDepth: MutableIntState,
    private val facilitatorMode: MutableState<Boolean>,
    private val dailyMode: MutableState<Boolean>,
    private val catalogNotice: MutableState<String?>,
    private val packageDownloadBusy: MutableState<Boolean>,
    private val publicCatalog: PublicCatalogClient,
    private val availablePackage: MutableState<CatalogUpdate?>,
    private val showMultiplayer: MutableState<Boolean>,
    private val activeMultiplayerGame: MutableState<RemoteGame?>,
    private val multiplayerSessionEpoch: MutableIntState,
    private val dailyProgress: MutableState<DailyChallengeProgress>,
) {
    // Called like a function with the scaffold insets. The branches have a fixed precedence:
    // settings hides multiplayer, multiplayer hides the result, and the result hides the quiz.
    @Composable
    operator fun invoke(insets: PaddingValues) {
        // Shared by the settings, result and quiz screens; the multiplayer branch builds the same
        // padding itself.
        val contentModifier = Modifier.padding(insets)
        // The result opens with the continue after the last answer; a session that is already
        // finished when it is first shown (restored from the checkpoint) opens on its result.
        val resultOpened = remember(session.value) { mutableStateOf(session.value.isFinished) }
        if (showSettings.value) activity.SettingsScreen(
            modifier = contentModifier,
            language = language.value,
            nextLevel = nextLevel.value,
            onNextLevelChange = remember(preferences, localDeck, gameStore) {
                { enabled ->
                    nextLevel.value = enabled
                    // The state is updated before the preference is written, so the screen
                    // reflects the switch at once. apply() writes the preference asynchronously.
                    preferences.edit().putBoolean("next_level", enabled).apply()
                    // Daily mode is switched off first, so the game started by the following
                    // restart is a regular one.
                    dailyMode.value = false
                    // Called without newRounds, unlike the daily start below, which passes its own
                    // rounds.
                    restart(localDeck, language, nextLevel, downloadedRounds, catalogVersion, rounds, session, selectedIndex, correct, explanationDepth, gameStore, facilitatorMode, dailyMode)
                }
            },
            catalogVersion = catalogVersion.intValue,
            downloadedQuestionCount = downloadedRounds.value.size,
            catalogNotice = catalogNotice.value,
            onCheckForUpdates = remember(activity) {
                {
                    // The busy flag is set and any old notice is cleared before the thread starts.
                    // This way the screen shows the check in progress and no stale message.
                    packageDownloadBusy.value = true
                    catalogNotice.value = null
                    // The catalog check runs off the main thread; results are posted back to the UI thread.
                    Thread {
                        // runCatching routes any exception from updateSince, such as a network
                        // failure, to onFailure instead of crashing the worker thread.
                        // catalogVersion is read from that thread.
                        runCatching { publicCatalog.updateSince(catalogVersion.intValue) }
                            .onSuccess { catalog ->
                                activity.runOnUiThread {
                                    packageDownloadBusy.value = false
                                    // A package is offered only when it is strictly newer and
                                    // actually adds rounds. For example, with current version 5, a
                                    // catalog at version 6 with no added rounds produces the
                                    // up-to-date notice instead.
                                    if (catalog.version > catalogVersion.intValue && catalog.addedRounds.isNotEmpty()) {
                                        availablePackage.value = catalog
                                    } else {
                                        catalogNotice.value = "Dein Fragenpaket ist bereits aktuell."
                                    }
                                }
                            }
                            .onFailure {
                                activity.runOnUiThread {
                                    // The busy flag is cleared on both the success and failure
                                    // paths, so the check never stays shown as running.
                                    packageDownloadBusy.value = false
                                    catalogNotice.value = "Fragenpaket konnte gerade nicht geprüft werden."
                                }
                            }
                    }.start()
                }
            },
            checkingForUpdates = packageDownloadBusy.value,
            onClose = remember { { showSettings.value = false } },
        ) else if (showMultiplayer.value) {
            // Replaces the whole quiz area while showMultiplayer is true. Nothing in this content
            // sets it back to false.
            activity.MultiplayerScreen(
                modifier = Modifier.padding(insets),
                client = multiplayerClient,
                signedIn = multiplayerSignedIn,
                game = activeMultiplayerGame.value,
                language = language.value,
                onGameChange = remember(multiplayerClient) {
                    { next ->
                        activeMultiplayerGame.value = next
                        // Mirrors the displayed game into the client: a non-null game is
                        // remembered, and null clears the stored one.
                        if (next != null) multiplayerClient.rememberActiveGame(next) else multiplayerClient.clearActiveGame()
                    }
                },
                onSessionChanged = remember {
                    { multiplayerSessionEpoch.intValue += 1 }
                },
                onRequestInvitationNotifications = remember(activity, notificationPermissionLauncher) {
                    // Built once per activity and launcher pair, so recomposition does not create
                    // a new request object.
                    NotificationPermissionRequest(activity, notificationPermissionLauncher)
                },
            )
        } else if (session.value.isFinished && resultOpened.value) {
            // result() is evaluated again on every recomposition of this branch; it is not cached.
            activity.ResultScreen(
                modifier = contentModifier,
                rounds = rounds.value,
                language = language.value,
                result = session.value.result(),
                dailyMode = dailyMode.value,
                dailyProgress = dailyProgress.value,
                onRestart = remember(localDeck, gameStore) {
                    { dailyMode.value = false; restart(localDeck, language, nextLevel, downloadedRounds, catalogVersion, rounds, session, selectedIndex, correct, explanationDepth, gameStore, facilitatorMode, dailyMode) }
                },
            )
        } else activity.QuizScreen(
            modifier = contentModifier,
            round = session.value.currentRound,
            roundNumber = session.value.roundNumber,
            language = language.value,
            selectedIndex = selectedIndex.intValue,
            correct = correct.value,
            explanationDepth = explanationDepth.intValue,
            dailyMode = dailyMode.value,
            dailyProgress = dailyProgress.value,
            onStartDaily = remember(localDeck, gameStore) {
                {
                    // Today is the local-date epoch day. If the progress already counts today as
                    // completed, the tap does nothing and the current game continues.
                    val today = LocalDate.now().toEpochDay()
                    if (!dailyProgress.value.isCompleted(today)) {
                        // Set before restart is called, because restart receives this same holder.
                        dailyMode.value = true
                        restart(
                            localDeck = localDeck,
                            language = language,
                            nextLevel = nextLevel,
                            downloadedRounds = downloadedRounds,
                            catalogVersion = catalogVersion,
                            rounds = rounds,
                            session = session,
                            selectedIndex = selectedIndex,
                            correct = correct,
                            explanationDepth = explanationDepth,
                            gameStore = gameStore,
                            facilitatorMode = facilitatorMode,
                            dailyMode = dailyMode,
                            newRounds = newDailyGame(language, downloadedRounds, nextLevel),
                        )
                    }
                }
            },
            onExplanationDepthChange = remember(gameStore) { { value -> explanationDepth.intValue = value; checkpoint(gameStore, language, nextLevel, rounds, session, selectedIndex, facilitatorMode, dailyMode, explanationDepth) } },
            facilitatorMode = facilitatorMode.value,
            // A selected index of -1 means the current round has not been answered yet.
            onSelect = remember(gameStore) { { choice -> if (selectedIndex.intValue == -1) { selectedIndex.intValue = choice; correct.value = session.value.answer(choice); explanationDepth.intValue = 1; checkpoint(gameStore, language, nextLevel, rounds, session, selectedIndex, facilitatorMode, dailyMode, explanationDepth) } } },
            onNext = remember(preferences, gameStore, resultOpened) { {
                // When advance reports another round, the answer state goes back to unanswered
                // (-1, no verdict, depth 1). When it reports false, no reset happens, and only
                // daily mode records progress.
                if (session.value.advance()) {
                    selectedIndex.intValue = -1
                    correct.value = null
                    explanationDepth.intValue = 1
                } else if (dailyMode.value) {
                    // The day is read again at the moment of finishing, which may differ from the
                    // day the daily game was started.
                    val today = LocalDate.now().toEpochDay()
                    // The new progress is computed from the current value and today, and it
                    // replaces the holder before anything is saved.
                    val updated = DailyChallenge.updateProgress(dailyProgress.value, today)
                    dailyProgress.value = updated
                    // All three daily fields go into one editor and one apply, so they are stored
                    // together.
                    preferences.edit()
                        .putLong("daily_completed_epoch_day", updated.lastCompletedEpochDay)
                        .putInt("daily_current_streak", updated.currentStreak)
                        .putInt("daily_best_streak", updated.bestStreak)
                        .apply()
                }
                // The flag is set only after advance, so the result opens with this continue and
                // not directly after the last answer.
                if (session.value.isFinished) resultOpened.value = true
                // Runs on every path, including the final continue, so the stored checkpoint
                // reflects a finished session as well.
                checkpoint(gameStore, language, nextLevel, rounds, session, selectedIndex, facilitatorMode, dailyMode, explanationDepth)
            } },
            onToggleFacilitator = remember(gameStore) { { facilitatorMode.value = !facilitatorMode.value; checkpoint(gameStore, language, nextLevel, rounds, session, selectedIndex, facilitatorMode, dailyMode, explanationDepth) } },
            onOpenMultiplayer = remember { { showMultiplayer.value = true } },
            onRestart = remember(localDeck, gameStore) { { dailyMode.value = false; restart(localDeck, language, nextLevel, downloadedRounds, catalogVersion, rounds, session, selectedIndex, correct, explanationDepth, gameStore, facilitatorMode, dailyMode) } },
        )
    }
}
