/*
 * Runs the quiz app as one Compose screen: `onCreate` hands control to `QuizApp`, which holds all
 * UI state and passes it to `QuizAppContent`. Every store and the multiplayer client share one
 * encrypted preference file. On first composition the app either resumes the saved offline game or
 * draws a fresh one from the deck. Two background threads then restore the multiplayer session and
 * look for a newer catalog package, posting their results back on the UI thread. A snapshot flow
 * saves the running game after every change.
 */

/*
 * Keeps a quiz game's Compose state in holders that are passed into private companion helpers,
 * which read and write them in place rather than working on copies. The restart helper builds a
 * new round list, by default from the persistent offline deck, and resets the session, the
 * selection, the answer result and the explanation depth. It then hands every holder to
 * checkpoint, which saves a full OfflineGameState to the offline game store. The daily helper
 * draws rounds from a de-duplicated pool chosen by today's epoch day. The notification helper asks
 * for permission only when the platform needs it and it is not yet granted.
 */

/*
 * Draws one round of a five-round word quiz in Jetpack Compose, with every text in German or
 * English. The screen keeps no quiz state of its own: the round, the picked answer, the
 * explanation depth and the modes all come in as parameters, and each user action leaves through a
 * callback. The caller must feed the results back in. A selectedIndex of -1 means the round is
 * still open. After onSelect, the caller should pass the picked index and the correct flag, which
 * locks the options and shows the solution card and the bottom continue bar.
 */

/*
 * Renders the end-of-game screen for this activity. It shows a heading, a card with the QuizResult
 * summary and any daily-challenge progress, one card per played round, and a restart button. Every
 * visible string is picked by comparing language with QuizLanguage.GERMAN, so any other language
 * value shows English text. The function keeps no game state of its own: Compose remembers only
 * the scroll position, and onRestart is the only way control goes back to the caller that owns the
 * game.
 */

/*
 * Draws a bilingual settings page for the quiz app, with German or English text picked from the
 * QuizLanguage passed in. SettingsScreen holds no state of its own: the grade-level flag, catalog
 * figures, notice text and busy flag all come from the caller. Every user action goes back out
 * through a callback (onNextLevelChange, onCheckForUpdates, onClose). The page therefore only
 * changes when the caller changes these values and the screen recomposes.
 */

/*
 * Builds the multiplayer lobby as a Compose screen inside the activity, and switches to the game
 * screen as soon as a game is supplied. With no game, it shows one of three states. These are a
 * server-address form while the client is unconfigured, an account form while signed out, and
 * otherwise discoverability, incoming and outgoing challenges and player search. Remote work goes
 * through runRemote or refreshRemote, which share busyState, invitationRefreshInFlight and
 * noticeState. Background callbacks write their results back with runOnUiThread and clear
 * busyState there. Two effects keyed on signedIn do the first refresh after sign-in and then poll
 * on a fixed interval.
 */

/*
 * Coordinates the multiplayer screen's network actions through Compose MutableState objects that
 * callers own and pass into every call, so the companion keeps no state of its own. runRemote and
 * refreshRemote both check the busy and refreshInFlight flags, set them, run network work on a plain
 * Thread and use activity.runOnUiThread to write results and clear flags. refreshRemote collects
 * incoming invitations, sent invitations and an optional active game, then hands them to
 * applyRefreshResult.
 */

/*
 * Renders the live screen of a multiplayer quiz game from a RemoteGame snapshot: a header with the
 * round counter, a status card, and then either the current question with one answer button per
 * option or a waiting card. A LaunchedEffect runs pollRemoteGame, and answer taps run
 * submitMultiplayerAnswer;
 * both receive the client, the onGameChange callback and the shared busy state. New snapshots
 * reach the caller through onGameChange, which passes the next game back in and recomposes this
 * screen.
 */

/*
 * Runs multiplayer quiz actions for the activity. Each helper does its network call off the UI
 * thread and reports back on the UI thread through onGameChange and notice. A shared busy flag
 * blocks overlapping requests and is cleared on both success and failure, so later actions are not
 * locked out.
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
import java.time.LocalDate
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import kotlinx.coroutines.launch
import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowForward
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.OutlinedTextField
import kotlinx.coroutines.delay
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import androidx.activity.compose.ManagedActivityResultLauncher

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
        val showSettingsState = remember { mutableStateOf(false) }
        var showSettings by showSettingsState
        val showMultiplayerState = remember { mutableStateOf(false) }
        var showMultiplayer by showMultiplayerState
        // Remembered so the encrypted file and key are opened once per composition, not on every
        // recomposition.
        val preferences = remember { securePreferences() }
        // The callback is empty, so the permission result is ignored here; the launcher is only
        // passed down for later use.
        val notificationLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
        val deck = remember { PersistentOfflineDeck(preferences) }
        val catalogStore = remember { CatalogPackageStore(preferences) }
        // The package server's address is a setting; without one the client keeps its default.
        val catalogClient = remember { preferences.getString("catalog_url", null)?.let(::PublicCatalogClient) ?: PublicCatalogClient() }
        val gameStore = remember { OfflineGameStore(preferences) }
        val multiplayer = remember { QuizMultiplayerClient(preferences) }
        val multiplayerResumeEpochState = remember { mutableIntStateOf(0) }
        var multiplayerResumeEpoch by multiplayerResumeEpochState
        // Reading the epoch recomposes the screen after a session restore.
        multiplayerResumeEpoch
        val multiplayerSignedIn = multiplayer.isSignedIn
        val activeMultiplayerGameState = remember { mutableStateOf<RemoteGame?>(null) }
        var activeMultiplayerGame by activeMultiplayerGameState
        val savedGame = remember { gameStore.restore() }
        // Restore the stored multiplayer session and its active game off the main thread.
        LaunchedEffect(Unit) {
            // Recovery runs on a plain thread, and `runCatching` turns any failure into a null
            // game. The screen then shows no active game instead of crashing.
            Thread {
                val recovered = runCatching {
                    multiplayer.recoverSession()
                    // An active game is only fetched when recovery left the client signed in.
                    if (multiplayer.isSignedIn) multiplayer.restoreActiveGame() else null
                }.getOrNull()
                // The results are applied on the UI thread, and the epoch bump triggers the
                // recomposition that reads `multiplayerSignedIn` again.
                runOnUiThread {
                    activeMultiplayerGame = recovered
                    multiplayerResumeEpoch += 1
                }
            }.start()
        }
        val catalogVersionState = remember { mutableIntStateOf(catalogStore.version()) }
        val catalogVersion by catalogVersionState
        val catalogRoundsState = remember { mutableStateOf(catalogStore.rounds()) }
        val catalogRounds by catalogRoundsState
        val availablePackageState = remember { mutableStateOf<CatalogUpdate?>(null) }
        var availablePackage by availablePackageState
        val catalogPackageBusy = remember { mutableStateOf(false) }
        val catalogPackageError = remember { mutableStateOf<String?>(null) }
        // Package state used for the initial question selection.
        val initialCatalogRounds = catalogRounds
        val initialCatalogVersion = catalogVersion
        // This is true when the saved game was at NEXT_LEVEL or the stored flag is set. A missing
        // flag counts as set.
        val nextLevelState = remember { mutableStateOf(savedGame?.level == QuizLevel.NEXT_LEVEL || preferences.getBoolean("next_level", true)) }
        val nextLevel by nextLevelState
        val languageState = remember { mutableStateOf(savedGame?.language ?: QuizLanguage.GERMAN) }
        val language by languageState
        val dailyModeState = remember { mutableStateOf(savedGame?.dailyMode ?: false) }
        val dailyMode by dailyModeState
        // `Long.MIN_VALUE` marks that no daily challenge has been completed yet; both streaks
        // start at 0.
        val dailyProgress = remember {
            mutableStateOf(
                DailyChallengeProgress(
                    lastCompletedEpochDay = preferences.getLong("daily_completed_epoch_day", Long.MIN_VALUE),
                    currentStreak = preferences.getInt("daily_current_streak", 0),
                    bestStreak = preferences.getInt("daily_best_streak", 0),
                ),
            )
        }
        // Saved rounds are reused so a resumed game keeps its questions. Otherwise the deck draws
        // a new game for the current language, level and catalog package.
        val roundsState = remember { mutableStateOf(savedGame?.rounds ?: deck.nextGame(language, if (nextLevel) QuizLevel.NEXT_LEVEL else QuizLevel.STANDARD, initialCatalogRounds, initialCatalogVersion)) }
        val rounds by roundsState
        val sessionState = remember { mutableStateOf(QuizSession(rounds, savedGame?.session ?: QuizSessionState())) }
        val session by sessionState
        // -1 means no answer has been chosen for the current round.
        val selectedIndexState = remember { mutableIntStateOf(savedGame?.selectedIndex ?: -1) }
        val selectedIndex by selectedIndexState
        // This is derived for a resumed game, for example selectedIndex 2 against correctIndex 2
        // gives true. It stays null while nothing is selected.
        val answeredCorrectly = remember { mutableStateOf<Boolean?>(if (selectedIndex >= 0) selectedIndex == session.currentRound.correctIndex else null) }
        // The explanation depth defaults to 1 when there is no saved game.
        val explanationLevelState = remember { mutableIntStateOf(savedGame?.explanationDepth ?: 1) }
        val explanationLevel by explanationLevelState
        val facilitatorModeState = remember { mutableStateOf(savedGame?.facilitatorMode ?: false) }
        val facilitatorMode by facilitatorModeState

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
                        session = session.snapshot(),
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
                val update = runCatching { catalogClient.updateSince(catalogVersion) }.getOrNull()
                    ?.takeIf { it.version > catalogVersion }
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
                showSettingsState, languageState, showMultiplayerState, deck, gameStore, activeMultiplayerGameState,
                nextLevelState, catalogRoundsState, catalogVersionState,
                roundsState, sessionState, selectedIndexState, answeredCorrectly, explanationLevelState,
                facilitatorModeState, dailyModeState, this, preferences, multiplayer,
                multiplayerSignedIn, notificationLauncher,
                catalogPackageError, catalogPackageBusy, catalogClient, availablePackageState, multiplayerResumeEpochState,
                dailyProgress, catalogStore,
            )
        }
    }

    /**
     * Activity whose QuizScreen builds a quiz round only from the values and callbacks its caller
     * passes in.
     */

    /**
     * Lays out one quiz round: the header, the answer options, the solution card
     * once an option is picked, the action buttons and the bottom continue bar.
     */
    @Composable
    internal fun QuizScreen(
        modifier: Modifier,
        round: QuizRound,
        roundNumber: Int,
        language: QuizLanguage,
        selectedIndex: Int,
        correct: Boolean?,
        explanationDepth: Int,
        dailyMode: Boolean,
        dailyProgress: DailyChallengeProgress,
        onStartDaily: () -> Unit,
        onExplanationDepthChange: (Int) -> Unit,
        facilitatorMode: Boolean,
        onSelect: (Int) -> Unit,
        onNext: () -> Unit,
        onToggleFacilitator: () -> Unit,
        onOpenMultiplayer: () -> Unit,
        onRestart: () -> Unit,
    ) {
        // The Box stacks two layers: the scrolling column, pinned to the top start, and the
        // continue bar, which aligns itself to the bottom centre on top of the column.
        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 10.dp)
                // Leaves room for the bottom bar once an option is chosen.
                .padding(bottom = if (selectedIndex >= 0) 76.dp else 0.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The round counter prints roundNumber exactly as given, with a fixed total of 5. For
            // example, daily mode in English with roundNumber 3 gives "Daily trial · Round 3 of
            // 5".
            val dailyKicker =
                if (dailyMode) {
                    if (language == QuizLanguage.GERMAN) {
                        "Tagesprobe · Runde $roundNumber von 5"
                    } else {
                        "Daily trial · Round $roundNumber of 5"
                    }
                } else {
                    if (language == QuizLanguage.GERMAN) {
                        "Runde $roundNumber von 5"
                    } else {
                        "Round $roundNumber of 5"
                    }
                }
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                SectionKicker(dailyKicker)
                // The weighted spacer takes up the free width, which pushes the mode label to the
                // right end of the row.
                Spacer(modifier = Modifier.weight(1f))
                // The label shows the current mode, and "SOLO" is the same in both languages.
                Text(
                    text =
                        if (facilitatorMode) {
                            if (language == QuizLanguage.GERMAN) "LEITMODUS" else "HOST MODE"
                        } else {
                            "SOLO"
                        },
                    style = MaterialTheme.typography.labelSmall,
                    color = GoldAccent,
                    fontWeight = FontWeight.Black,
                )
            }
            // The daily-start button appears only outside daily mode, so a running daily trial
            // shows no way to start another from this screen.
            if (!dailyMode) {
                TextButton(
                    onClick = onStartDaily,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(
                        dailyProgress.buttonLabel(language),
                        fontWeight = FontWeight.ExtraBold,
                        textAlign = TextAlign.Center,
                    )
                }
            }
            // The multiplayer button is shown in every mode and state of the round.
            Button(
                onClick = onOpenMultiplayer,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(58.dp),
                shape = RoundedCornerShape(20.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = GoldAccent,
                    contentColor = Night,
                ),
            ) {
                Text(
                    text = if (language == QuizLanguage.GERMAN) "Mehrspieler-QR öffnen" else "Open multiplayer QR",
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center,
                )
            }
            PremiumCard {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        round.descriptionForDisplay(),
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.ExtraBold,
                        color = Ink,
                    )
                    // The chip joins the label and value with a colon: the round's hard terms, which
                    // the solution card explains.
                    InfoChip("${if (language == QuizLanguage.GERMAN) "Fachbegriffe" else "Key terms"}: ${round.termExplanations.joinToString { it.term }.ifEmpty { "–" }}")
                }
            }
            Text(
                if (language == QuizLanguage.GERMAN) "Wähle deine Deutung" else "Choose your interpretation",
                style = MaterialTheme.typography.titleSmall,
                color = Mist,
                fontWeight = FontWeight.Bold,
            )
            // Each option's position is compared with selectedIndex, where -1 means nothing has
            // been picked yet.
            round.options.forEachIndexed { index, option ->
                val selected = selectedIndex == index
                val isCorrect = index == round.correctIndex
                // The reveal decision gets the selection, this option's index and the correct
                // index, and its result drives this option's colour, icon and font weight.
                val showCorrectOption = isCorrectOptionRevealed(selectedIndex, index, round.correctIndex)
                // The order of the branches matters. Before a pick, every option gets the panel
                // colour. After a pick, the revealed branch comes before the selected one, so a
                // correct pick takes the revealed colour and a wrong pick takes the selected
                // colour. All other options stay on panel.
                val containerColor =
                    when {
                        selectedIndex == -1 -> Panel
                        showCorrectOption -> Color(0xFF20493C)
                        selected -> Color(0xFF4A2E31)
                        else -> Panel
                    }

                // The buttons are enabled only while selectedIndex is -1, so the first pick locks
                // every option and no second onSelect can come from them.
                OutlinedButton(
                    onClick = { onSelect(index) },
                    enabled = selectedIndex == -1,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(58.dp),
                    shape = RoundedCornerShape(22.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        containerColor = containerColor,
                        contentColor = Ink,
                    ),
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The icon follows the same priority as the colour: a check for the
                        // revealed option, a cross for a wrong pick, and a help mark for
                        // everything else.
                        Icon(
                            imageVector = when {
                                showCorrectOption -> Icons.Outlined.Check
                                selected -> Icons.Outlined.Close
                                else -> Icons.Outlined.HelpOutline
                            },
                            contentDescription = null,
                            tint = when {
                                showCorrectOption -> Color(0xFF8BEAB4)
                                selected -> Color(0xFFFFB4A8)
                                else -> Mist
                            },
                        )
                        Spacer(modifier = Modifier.size(10.dp))
                        Text(
                            option,
                            modifier = Modifier.weight(1f),
                            textAlign = TextAlign.Start,
                            fontWeight = if (showCorrectOption || selected) FontWeight.Bold else FontWeight.Medium,
                        )
                        Spacer(modifier = Modifier.size(10.dp))
                        // The arrow marks the picked option whether it was right or wrong.
                        if (selected) {
                            Icon(
                                imageVector = Icons.Outlined.ArrowForward,
                                contentDescription = null,
                                tint = GoldAccent,
                                modifier = Modifier.size(16.dp),
                            )
                        }
                    }
                }
            }
            // The solution card appears only once an option has been picked.
            if (selectedIndex >= 0) {
                // The solution word is looked up by correctIndex, so that index must fall inside
                // round.options or the lookup throws.
                val solutionWord = round.options[round.correctIndex]
                // A null correct counts as wrong, so the wrong-answer heading and colour show
                // until the caller passes true.
                val isCorrect = correct == true
                PremiumCard {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text(
                            text =
                                if (isCorrect) {
                                    if (language == QuizLanguage.GERMAN) "Richtig im Arena-Kreis" else "Correct in the arena ring"
                                } else {
                                    if (language == QuizLanguage.GERMAN) "Kurz gelöst: richtige Route" else "Solved quickly: correct route"
                                },
                            style = MaterialTheme.typography.titleSmall,
                            color = if (isCorrect) Color(0xFF8BEAB4) else Color(0xFFFFB4A8),
                            fontWeight = FontWeight.Black,
                        )
                        Text(
                            text = solutionWord,
                            style = MaterialTheme.typography.headlineSmall,
                            color = GoldAccent,
                            fontWeight = FontWeight.ExtraBold,
                        )
                        // A depth change goes out through onExplanationDepthChange and comes back
                        // only when the caller passes a new explanationDepth.
                        CompactTrivia(round, explanationDepth, onExplanationDepthChange, language)
                        if (facilitatorMode) {
                            // The host controls are added only in facilitator mode. Their advanced
                            // features need depth exactly 2, so depth 1 or 3 passes false.
                            FacilitatorControls(
                                round = round,
                                language = language,
                                includeAdvancedFeatures = explanationDepth == 2,
                            )
                        }
                    }
                }
            }
            // Each action button has weight 1, so the two split the row width equally.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                TextButton(
                    onClick = onToggleFacilitator,
                    modifier = Modifier.weight(1f),
                ) {
                    // The toggle names the mode it switches to, not the current one: with
                    // facilitatorMode true it reads "Solo mode" or "Solo-Modus".
                    Text(
                        if (language == QuizLanguage.GERMAN) {
                            if (facilitatorMode) "Solo-Modus" else "Leitmodus"
                        } else {
                            if (facilitatorMode) "Solo mode" else "Host mode"
                        },
                        fontWeight = FontWeight.ExtraBold,
                        textAlign = TextAlign.Center,
                    )
                }
                TextButton(
                    onClick = onRestart,
                    modifier = Modifier.weight(1f),
                ) {
                    Text(
                        if (language == QuizLanguage.GERMAN) "Neues Match" else "New match",
                        fontWeight = FontWeight.ExtraBold,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
        // The continue bar exists only after a pick. It comes after the column inside the Box, so
        // it draws over the scrolled content.
        if (selectedIndex >= 0) {
            // An alpha of 0.97 keeps the bar almost opaque, so content scrolled underneath stays
            // nearly hidden.
            Surface(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth(),
                color = Night.copy(alpha = 0.97f),
            ) {
                // The bar is 52dp of button plus 12dp of padding above and below, 76dp in all.
                // That matches the column's extra bottom padding, so the last row can scroll clear
                // of the bar.
                Button(
                    onClick = onNext,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp, vertical = 12.dp)
                            .height(52.dp),
                        shape = RoundedCornerShape(18.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = GoldAccent,
                            contentColor = Night,
                        ),
                    ) {
                        // Only roundNumber 5 gets the result label; any other value, including one
                        // above 5, gets the next-round label.
                        Text(
                            if (language == QuizLanguage.GERMAN) {
                                if (roundNumber == QuizCatalog.QUESTIONS_PER_GAME) "Zum Arena-Ergebnis" else "Nächste Arena-Runde"
                            } else {
                                if (roundNumber == QuizCatalog.QUESTIONS_PER_GAME) "Open arena result" else "Next arena round"
                            },
                            fontWeight = FontWeight.Black,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }
    }

    // Screen shown after a game: the result summary, one card per played round and a restart button.
    @Composable
    internal fun ResultScreen(
        modifier: Modifier,
        rounds: List<QuizRound>,
        language: QuizLanguage,
        result: QuizResult,
        dailyMode: Boolean,
        dailyProgress: DailyChallengeProgress,
        onRestart: () -> Unit,
    ) {
        // One card is added for each entry in rounds. Without verticalScroll, the later cards and
        // the restart button could be cut off on short screens.
        Column(
            modifier = modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            SectionKicker(if (language == QuizLanguage.GERMAN) "Partie beendet" else "Game complete")
            Text(if (language == QuizLanguage.GERMAN) "Dein kleiner\nGeistesblitz." else "A small spark\nof insight.", color = Ink, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Black)

            PremiumCard {
                // QuizResult computes both the level and the title for the given language. This
                // screen only lays them out and adds the localized points label after
                // result.points.
                Text(result.level(language), color = Ink, style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Black)
                Text(result.title(language), color = Ink, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black)
                Text("${result.points} ${if (language == QuizLanguage.GERMAN) "Punkte" else "points"}", color = InkMuted, fontWeight = FontWeight.Bold)
                // The completion message needs dailyMode to be true and the progress to report
                // isCompleted. A completed progress passed in after a normal game therefore shows
                // no message.
                if (dailyMode && dailyProgress.isCompleted(LocalDate.now().toEpochDay())) {
                    Text(
                        if (language == QuizLanguage.GERMAN) "Heute geschafft. Die Daily-Challenge ist f\u00fcr heute abgeschlossen." else "Done for today. The daily challenge is complete.",
                        color = GreenAccent,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // The streaks come straight from the progress. For example, currentStreak 3 and
                // bestStreak 7 render as "3 days in a row · best: 7".
                Text(
                    "${dailyProgress.currentStreak} ${if (language == QuizLanguage.GERMAN) "Tage in Folge" else "days in a row"} \u00b7 ${if (language == QuizLanguage.GERMAN) "Bestwert" else "best"}: ${dailyProgress.bestStreak}",
                    color = InkMuted,
                    fontWeight = FontWeight.Bold,
                )
                // Whether today's trial is done is read from the progress as it is. Only the label
                // text changes with the language.
                Text(
                    dailyProgress.buttonLabel(language),
                    color = InkMuted,
                    fontWeight = FontWeight.Bold,
                )
            }

            Text(if (language == QuizLanguage.GERMAN) "Die f\u00fcnf W\u00f6rter" else "The five words", color = Ink, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black)
            // Cards are numbered from the list index plus one, so the first round shows "1.". The
            // solution word and the description come from the round, followed by its term
            // explanations.
            rounds.forEachIndexed { index, round ->
                PremiumCard {
                    Text("${index + 1}. W: ${round.options[round.correctIndex]}", color = Ink, fontWeight = FontWeight.Black)
                    Text("   c: ${round.descriptionForDisplay()}", color = InkMuted, fontWeight = FontWeight.Bold)
                    Text(round.termExplanations.joinToString("\n") { "${it.term}: ${it.definitionForDisplay()}" }, color = InkMuted)
                }
            }

            // The button only calls onRestart. Resetting the rounds, the result and the progress
            // is left to the caller.
            Button(onClick = onRestart, modifier = Modifier.fillMaxWidth().height(58.dp), shape = RoundedCornerShape(20.dp), colors = ButtonDefaults.buttonColors(containerColor = MintAccent, contentColor = Night)) {
                Text(if (language == QuizLanguage.GERMAN) "Erneut spielen" else "Play again", fontWeight = FontWeight.Black)
            }
        }
    }

    // Settings page: headline, grade-level switch card, question catalog card, a note and a close button.
    @Composable
    internal fun SettingsScreen(
        modifier: Modifier,
        language: QuizLanguage,
        nextLevel: Boolean,
        onNextLevelChange: (Boolean) -> Unit,
        catalogVersion: Int,
        downloadedQuestionCount: Int,
        catalogNotice: String?,
        onCheckForUpdates: () -> Unit,
        checkingForUpdates: Boolean,
        onClose: () -> Unit,
    ) {
        // The caller's modifier is applied first, and padding comes after verticalScroll, so the 20 dp
        // inset sits inside the scrolling content and scrolls along with it.
        Column(
            modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Each label here and below shows German only when language is exactly GERMAN; any other
            // QuizLanguage value falls back to English.
            Text(
                if (language == QuizLanguage.GERMAN) "Einstellungen" else "Settings",
                style = MaterialTheme.typography.headlineMedium,
                color = Ink,
                fontWeight = FontWeight.Black,
            )
            Card(colors = CardDefaults.cardColors(containerColor = PanelSoft)) {
                Row(
                    modifier = Modifier.padding(14.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the two texts all the width the Switch does not need, so long
                    // descriptions wrap instead of pushing the Switch off the row.
                    Column(Modifier.weight(1f)) {
                        Text(
                            if (language == QuizLanguage.GERMAN) "Nächste Schulstufe" else "Next school grade",
                            fontWeight = FontWeight.ExtraBold,
                            color = Ink,
                        )
                        Text(
                            if (language == QuizLanguage.GERMAN) "Verwendet Fragen für Klasse 6 in allen drei Bereichen für erwachsene Wiedereinsteiger." else "Uses Grade 6 questions in all three areas for adult returners.",
                            color = Ink,
                        )
                    }
                    // The Switch is controlled: its position always mirrors nextLevel, and a tap only
                    // calls onNextLevelChange, so it flips only if the caller passes back the new
                    // value.
                    Switch(checked = nextLevel, onCheckedChange = onNextLevelChange)
                }
            }
            Card(colors = CardDefaults.cardColors(containerColor = Panel)) {
                Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        if (language == QuizLanguage.GERMAN) "Fragenkatalog" else "Question catalog",
                        fontWeight = FontWeight.ExtraBold,
                        color = Ink,
                    )
                    // Both numbers are inserted as given, so version 3 with 120 questions reads
                    // "Version 3 · 120 questions loaded", and zero is shown as 0.
                    Text(
                        if (language == QuizLanguage.GERMAN) "Version $catalogVersion · $downloadedQuestionCount Fragen geladen" else "Version $catalogVersion · $downloadedQuestionCount questions loaded",
                        color = Ink,
                    )
                    // While checkingForUpdates is true the button is disabled, which blocks repeated
                    // taps; the caller must set the flag back to false to re-enable it.
                    Button(
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !checkingForUpdates,
                        colors = ButtonDefaults.buttonColors(containerColor = MintAccent),
                        onClick = onCheckForUpdates,
                    ) {
                        Text(
                            when {
                                // This branch is tested before the language branch, so a running check
                                // always shows the busy label in either language.
                                checkingForUpdates -> if (language == QuizLanguage.GERMAN) "Suche..." else "Checking..."
                                language == QuizLanguage.GERMAN -> "Nach Aktualisierungen suchen"
                                else -> "Check for updates"
                            }
                        )
                    }
                    // The notice line appears only when catalogNotice is non-null; an empty string
                    // still adds an empty Text and its spacing.
                    catalogNotice?.let { Text(it, color = Ink) }
                }
            }
            Text(
                if (language == QuizLanguage.GERMAN) {
                    "Die Einstellung gilt für neue lokale Partien. Mehrspieler-Partien behalten identische Serverfragen für faire Duelle."
                } else {
                    "The setting applies to new local games. Multiplayer keeps identical server questions for fair duels."
                },
                color = Ink,
            )
            // Tapping only calls onClose; leaving the page is up to the caller.
            Button(
                modifier = Modifier.fillMaxWidth(),
                onClick = onClose,
                colors = ButtonDefaults.buttonColors(containerColor = MintAccent),
            ) {
                Text(if (language == QuizLanguage.GERMAN) "Schließen" else "Close", fontWeight = FontWeight.Black)
            }
        }
    }

    /**
     * Supplies the Activity reference passed to runRemote and refreshRemote, and the runOnUiThread
     * used by every background callback to write Compose state.
     */

    // Multiplayer lobby: server setup, sign-in, or (when signed in) discoverability,
    // invitations and player search. A running game replaces the lobby.
    @Composable
    internal fun MultiplayerScreen(
        modifier: Modifier,
        client: QuizMultiplayerClient,
        signedIn: Boolean,
        game: RemoteGame?,
        language: QuizLanguage,
        onGameChange: (RemoteGame?) -> Unit,
        onSessionChanged: () -> Unit,
        onRequestInvitationNotifications: () -> Unit,
    ) {
        // Because of this early return, everything remembered below leaves composition while a
        // game runs. When game goes back to null, the fields start fresh and, if still signed in,
        // both effects start again, including the initial refresh.
        if (game != null) {
            MultiplayerGameScreen(modifier, client, game, onGameChange)
            return
        }

        // Remembered so one preferences object survives recomposition; the same instance is handed
        // to every refreshRemote call below.
        val preferences = remember { securePreferences() }
        // Read only at first composition. orEmpty turns a null from getString into "", so the
        // field always holds a non-null string.
        val urlState = remember {
            mutableStateOf(preferences.getString("server_url", "").orEmpty())
        }
        // Seeded once from client.nickname. A later change to the nickname does not reach this
        // field unless the screen re-enters composition.
        val usernameState = remember { mutableStateOf(client.nickname) }
        val searchState = remember { mutableStateOf("") }
        val playersState = remember { mutableStateOf<List<RemotePlayer>>(emptyList()) }
        val pendingState = remember { mutableStateOf<List<RemoteInvitation>>(emptyList()) }
        val outgoingState = remember { mutableStateOf<List<RemoteOutgoingInvitation>>(emptyList()) }
        // Seeded from the client's current value so the switch has a position before the fetch in
        // the first effect overwrites it.
        val discoverableState = remember { mutableStateOf(client.isDiscoverable) }
        // Gates almost every control. Each remote callback below clears it on the UI thread, and
        // any success path that left it true would keep those controls disabled.
        val busyState = remember { mutableStateOf(false) }
        // Only passed through to runRemote and refreshRemote; this screen never reads or writes it
        // directly.
        val invitationRefreshInFlight = remember { mutableStateOf(false) }
        // Single feedback line. Null shows nothing, and each new message replaces the previous
        // one.
        val noticeState = remember { mutableStateOf<String?>(null) }

        // Runs at first composition and again whenever signedIn changes. When signed out it
        // returns at once. After sign-in it asks for invitation notifications, refreshes the
        // lists, then fetches the server's discoverability flag.
        LaunchedEffect(signedIn) {
            if (!signedIn) return@LaunchedEffect
            onRequestInvitationNotifications()
            refreshRemote(
                busyState,
                invitationRefreshInFlight,
                noticeState,
                this@MainActivity,
                client,
                onGameChange,
                preferences,
                pendingState,
                outgoingState,
            )
            // The fetched flag replaces the seeded value, and busyState is cleared in the same
            // UI-thread post so both change together.
            runRemote(busyState, invitationRefreshInFlight, noticeState, this@MainActivity) {
                val discoverable = client.currentDiscoverability()
                runOnUiThread {
                    discoverableState.value = discoverable
                    busyState.value = false
                }
            }
        }

        // Kept apart from the effect above so its endless loop cannot hold up the initial work.
        // The effect is cancelled, ending the loop, when signedIn changes or when this part of the
        // screen leaves composition, for example when a game arrives.
        LaunchedEffect(signedIn) {
            if (!signedIn) return@LaunchedEffect
            while (true) {
                // The delay comes first, so the first poll fires one full interval after sign-in;
                // the effect above has already covered the immediate refresh.
                delay(invitationPollIntervalMs)
                refreshRemote(
                    busyState,
                    invitationRefreshInFlight,
                    noticeState,
                    this@MainActivity,
                    client,
                    onGameChange,
                    preferences,
                    pendingState,
                    outgoingState,
                )
            }
        }

        Column(
            modifier = modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(
                "Mehrspieler",
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Black,
                color = Ink,
            )
            Text("Fünf gleiche Fragen · die schnellere richtige Antwort zählt", color = Mist)

            // Three-way choice: no server address gives the URL card; an address without sign-in
            // gives the account card; otherwise the signed-in lobby.
            if (!client.isConfigured) {
                PremiumCard {
                    Text(
                        "SERVER-ADRESSE",
                        fontWeight = FontWeight.Black,
                        color = MintAccent,
                    )
                    Text(
                        "Hinterlege einmalig deine eigene öffentliche HTTPS-Backend-Adresse. Bereits gespeicherte Anmeldungen werden nur dann gelöscht, wenn du eine andere Adresse bestätigst.",
                        color = Mist,
                    )
                    OutlinedTextField(
                        value = urlState.value,
                        onValueChange = { urlState.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        label = { Text("Backend-URL") },
                        placeholder = { Text("https://mein-backend.example") },
                    )
                    // Runs directly in the click handler rather than through runRemote and never
                    // touches busyState. runCatching turns a thrown exception into the notice,
                    // using its message or the fallback text when the message is null.
                    Button(
                        onClick = {
                            runCatching { client.saveServerUrl(urlState.value) }
                                .onSuccess {
                                    // The value returned by saveServerUrl replaces the typed text,
                                    // so the field shows what the client stored rather than what
                                    // was entered.
                                    urlState.value = it
                                    noticeState.value = "Server gespeichert. Du kannst dich jetzt anmelden."
                                }
                                .onFailure { noticeState.value = it.message ?: "Server konnte nicht gespeichert werden." }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = MintAccent),
                    ) {
                        Text("Server verwenden")
                    }
                }
            } else if (!signedIn) {
                PremiumCard {
                    Text(
                        "KOSTENLOS ANMELDEN",
                        fontWeight = FontWeight.Black,
                        color = MintAccent,
                    )
                    Text(
                        "Wähle einen öffentlichen Nutzernamen. Rangliste und Mehrspieler nutzen dasselbe Konto – ohne E-Mail und ohne Geburtsdatum.",
                        color = Mist,
                    )
                    Button(
                        onClick = {
                            runRemote(busyState, invitationRefreshInFlight, noticeState, this@MainActivity) {
                                // After registration, onSessionChanged notifies the caller. Once
                                // signedIn turns true, both effects keyed on it start.
                                client.createProfile("")
                                runOnUiThread {
                                    busyState.value = false
                                    onSessionChanged()
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !busyState.value,
                        colors = ButtonDefaults.buttonColors(containerColor = MintAccent),
                    ) {
                        Text("Anonymes Konto in diesem Gerät speichern")
                    }
                    OutlinedTextField(
                        value = usernameState.value,
                        onValueChange = { usernameState.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        label = { Text("Öffentlicher Nutzername") },
                    )
                    OutlinedButton(
                        onClick = {
                            runRemote(busyState, invitationRefreshInFlight, noticeState, this@MainActivity) {
                                // Sends the field text exactly as typed, with no trimming here.
                                client.createProfile(usernameState.value)
                                runOnUiThread {
                                    busyState.value = false
                                    noticeState.value = "Name gespeichert."
                                    onSessionChanged()
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !busyState.value,
                    ) {
                        Text("Name speichern")
                    }
                }
            } else {
                PremiumCard {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text("@${client.nickname}", color = Ink, fontWeight = FontWeight.Black)
                            Text("Online auffindbar", color = Mist)
                        }
                        // The switch does not flip on tap. It shows the value setDiscoverable
                        // returns, so if true is requested and false comes back, it stays off.
                        Switch(
                            checked = discoverableState.value,
                            enabled = !busyState.value,
                            onCheckedChange = { wantedState ->
                                runRemote(busyState, invitationRefreshInFlight, noticeState, this@MainActivity) {
                                    val actual = client.setDiscoverable(wantedState)
                                    runOnUiThread {
                                        discoverableState.value = actual
                                        busyState.value = false
                                    }
                                }
                            },
                        )
                    }
                }

                // These two cards appear only when their lists are non-empty. This screen never
                // fills the lists itself; it only hands them to refreshRemote.
                if (pendingState.value.isNotEmpty()) {
                    PremiumCard {
                        Text(
                            "EINGEGANGENE HERAUSFORDERUNGEN",
                            fontWeight = FontWeight.Black,
                            color = MintAccent,
                        )
                        pendingState.value.forEach { challenge ->
                            Text(
                                "@${challenge.senderNickname} fordert dich heraus",
                                fontWeight = FontWeight.Black,
                                color = Ink,
                            )
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                Button(
                                    onClick = {
                                        runRemote(busyState, invitationRefreshInFlight, noticeState, this@MainActivity) {
                                            // Accepting returns the joined game or null. A game
                                            // goes to onGameChange. Once the caller passes it back
                                            // as game, the early return at the top swaps in the
                                            // game screen.
                                            val joinedGame = client.respond(challenge.id, true)
                                            runOnUiThread {
                                                busyState.value = false
                                                // Null means the server gave no game for this
                                                // challenge, so the player gets a notice instead.
                                                if (joinedGame == null) {
                                                    noticeState.value =
                                                        "Herausforderung nicht mehr verfügbar."
                                                } else {
                                                    onGameChange(joinedGame)
                                                }
                                            }
                                        }
                                    },
                                    enabled = !busyState.value,
                                    colors = ButtonDefaults.buttonColors(containerColor = MintAccent),
                                ) {
                                    Text("Annehmen")
                                }
                                OutlinedButton(
                                    onClick = {
                                        runRemote(busyState, invitationRefreshInFlight, noticeState, this@MainActivity) {
                                            // The result of declining is ignored, and nothing here
                                            // removes the challenge from pendingState; the card
                                            // keeps it until the list is written again.
                                            client.respond(challenge.id, false)
                                            runOnUiThread {
                                                busyState.value = false
                                                noticeState.value = "Herausforderung abgelehnt."
                                            }
                                        }
                                    },
                                    enabled = !busyState.value,
                                ) {
                                    Text("Ablehnen")
                                }
                            }
                        }
                    }
                }
                // Lists every player in outgoingState as still awaiting a reply; the entries are
                // display-only, with no actions.
                if (outgoingState.value.isNotEmpty()) {
                    PremiumCard {
                        Text("WARTET AUF ANTWORT", fontWeight = FontWeight.Black, color = MintAccent)
                        outgoingState.value.forEach { player ->
                            Text(
                                "Herausforderung an @${player.targetNickname} gesendet",
                                fontWeight = FontWeight.Bold,
                                color = Mist,
                            )
                        }
                    }
                }

                PremiumCard {
                    Text(
                        "FREUND:IN HERAUSFORDERN",
                        fontWeight = FontWeight.Black,
                        color = MintAccent,
                    )
                    OutlinedTextField(
                        value = searchState.value,
                        onValueChange = { searchState.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Nutzername suchen") },
                    )
                    // Enabled only for at least two characters while idle. For example, "a" keeps
                    // it disabled, while "an" or even " a" enables it, since the length is not
                    // trimmed.
                    Button(
                        onClick = {
                            runRemote(busyState, invitationRefreshInFlight, noticeState, this@MainActivity) {
                                // Reads the field when the block runs. The result replaces the
                                // previous list wholesale, so an empty result removes all player
                                // buttons.
                                val players = client.searchPlayers(searchState.value)
                                runOnUiThread {
                                    playersState.value = players
                                    busyState.value = false
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = searchState.value.length >= 2 && !busyState.value,
                        colors = ButtonDefaults.buttonColors(containerColor = MintAccent),
                    ) {
                        Text("Nutzer:in finden")
                    }
                    // Each search hit becomes its own invite button. A tap sends a duel in the
                    // screen's current language, while outgoingState is left for a later refresh
                    // to update.
                    playersState.value.forEach { player ->
                        OutlinedButton(
                            onClick = {
                                runRemote(busyState, invitationRefreshInFlight, noticeState, this@MainActivity) {
                                    client.invite(player, language = language)
                                    runOnUiThread {
                                        busyState.value = false
                                        noticeState.value = "Fünf-Runden-Duell an @${player.nickname} gesendet."
                                    }
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !busyState.value,
                        ) {
                            Text("@${player.nickname}")
                        }
                    }
                }

                // Manual refresh with the same arguments the effects use; disabled while any
                // remote call is marked busy.
                TextButton(
                    onClick = {
                        refreshRemote(
                            busyState,
                            invitationRefreshInFlight,
                            noticeState,
                            this@MainActivity,
                            client,
                            onGameChange,
                            preferences,
                            pendingState,
                            outgoingState,
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busyState.value,
                ) {
                    // The label doubles as the busy indicator for the whole lobby, not just for
                    // this button.
                    Text(if (busyState.value) "Lädt…" else "Aktualisieren")
                }
            }

            // The colour is picked by substring. A message containing "fehlgeschlagen" is drawn in
            // ErrorRed, while others such as "Name gespeichert." are drawn in MintAccent.
            noticeState.value?.let { message ->
                Text(
                    message,
                    color = if (message.contains("fehlgeschlagen")) ErrorRed else MintAccent,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }

    @Composable
    private fun MultiplayerGameScreen(
        modifier: Modifier,
        client: QuizMultiplayerClient,
        game: RemoteGame,
        onGameChange: (RemoteGame?) -> Unit
    ) {
        // busy and notice survive recomposition and are shared by pollRemoteGame, the answers and
        // waitingCard, so any of them can lock the buttons or set a message.
        val busy = remember { mutableStateOf(false) }
        val notice = remember { mutableStateOf<String?>(null) }
        // getOrNull yields null when the index runs past the last round, for example index 5 with
        // five rounds, which sends the screen to the waiting branch.
        val currentQuestion = game.rounds.getOrNull(game.currentRoundIndex)
        // A change in any of these three keys cancels the running effect and starts pollRemoteGame
        // again with the new game; changes to other fields leave the effect running.
        LaunchedEffect(game.id, game.status, game.currentRoundIndex) {
            pollRemoteGame(game, busy, this@MainActivity, client, onGameChange)
        }
        Column(
            modifier = modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // minOf caps the displayed round, so index 5 shows "RUNDE 5 VON 5" rather than 6.
                SectionKicker("DUELL · RUNDE ${minOf(game.currentRoundIndex + 1, 5)} VON 5")
                Spacer(Modifier.weight(1f))
                Text("LIVE", color = GoldAccent, fontWeight = FontWeight.Black)
            }
            PremiumCard {
                liveStatusCard(game)
            }
            // Answer buttons appear only while status is "ACTIVE" and the current round exists;
            // every other state shows the waiting card.
            if (currentQuestion != null && game.status == "ACTIVE") {
                PremiumCard {
                    questionCard(currentQuestion)
                }
                // The option's position is passed to submitMultiplayerAnswer as the chosen answer.
                currentQuestion.round.options.forEachIndexed { index, option ->
                    OutlinedButton(
                        // The answer is sent on a background thread; busy blocks further taps meanwhile.
                        onClick = { if (!busy.value) { busy.value = true; Thread { submitMultiplayerAnswer(busy, notice, client, game, currentQuestion, index, onGameChange) }.start() } },
                        enabled = !busy.value,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(58.dp),
                        shape = RoundedCornerShape(18.dp),
                        colors = ButtonDefaults.outlinedButtonColors(containerColor = Panel, contentColor = Ink)
                    ) { optionLabel(index, option) }
                }
            } else {
                PremiumCard { waitingCard(game, this@MainActivity, client, onGameChange, busy, notice) }
            }
            // When notice holds a message, it is shown in red below all other content.
            notice.value?.let { Text(it, color = ErrorRed, fontWeight = FontWeight.Bold) }
        }
    }

    // Scores of both players and how far the opponent has got.
    @Composable
    private fun liveStatusCard(game: RemoteGame) {
        Text("Du ${game.myScore} : ${game.opponentScore} @${game.opponent.nickname}", color = Ink, fontWeight = FontWeight.Black)
        Text("@${game.opponent.nickname} hat ${game.opponentAnswered} von ${game.rounds.size} Runden beantwortet", color = Mist)
    }

    // The description the players answer, the same for both of them.
    @Composable
    private fun questionCard(question: RemoteQuestion) {
        Text(question.round.descriptionForDisplay(), color = Ink, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
    }

    @Composable
    private fun optionLabel(index: Int, option: String) {
        Text("${'A' + index} · $option", modifier = Modifier.fillMaxWidth(), fontWeight = FontWeight.Bold)
    }

    // Shown while no round is open: waiting for the opponent, or the final score with a rematch.
    @Composable
    private fun waitingCard(
        game: RemoteGame,
        activity: MainActivity,
        client: QuizMultiplayerClient,
        onGameChange: (RemoteGame?) -> Unit,
        busy: MutableState<Boolean>,
        notice: MutableState<String?>,
    ) {
        val over = game.status != "ACTIVE"
        Text(
            if (over) "Duell beendet · ${game.myScore} : ${game.opponentScore}" else "Warte auf @${game.opponent.nickname} …",
            color = Ink,
            fontWeight = FontWeight.Black,
        )
        TextButton(onClick = { activity.refreshMultiplayerGame(busy, client, game, onGameChange) }, enabled = !busy.value) {
            Text(if (busy.value) "Lädt…" else "Aktualisieren")
        }
        if (over) {
            Button(
                onClick = { activity.rematchMultiplayerGame(busy, client, game, onGameChange, notice) },
                enabled = !busy.value,
                colors = ButtonDefaults.buttonColors(containerColor = MintAccent),
            ) {
                Text("Revanche gegen @${game.opponent.nickname}")
            }
        }
    }

    // Reloads the running multiplayer game in the background unless a request is already in flight.
    internal fun refreshMultiplayerGame(
        busy: MutableState<Boolean>,
        client: QuizMultiplayerClient,
        game: RemoteGame,
        onGameChange: (RemoteGame?) -> Unit
    ) {
        // When a request is already running, a second call does nothing; it is not queued.
        if (!busy.value) {
            busy.value = true
            Thread {
                runCatching { client.game(game.id) }
                    .onSuccess { updated ->
                        runOnUiThread {
                            onGameChange(updated)
                            busy.value = false
                        }
                    }
                    .onFailure {
                        runOnUiThread { busy.value = false }
                    }
            }.start()
        }
    }

    // Invites the same opponent again and leaves the finished game once the invitation is sent.
    private fun rematchMultiplayerGame(
        busy: MutableState<Boolean>,
        client: QuizMultiplayerClient,
        game: RemoteGame,
        onGameChange: (RemoteGame?) -> Unit,
        notice: MutableState<String?>
    ) {
        if (!busy.value) {
            busy.value = true
            Thread {
                runCatching { client.invite(game.opponent) }
                    .onSuccess {
                        runOnUiThread {
                            // Passing null drops the finished game from view, and the invite
                            // result is not used.
                            onGameChange(null)
                            busy.value = false
                        }
                    }
                    .onFailure { error ->
                        runOnUiThread {
                            // The server's error message is shown when present, and the fixed text
                            // covers errors without one.
                            notice.value = error.message ?: "Neue Herausforderung konnte nicht gestartet werden."
                            busy.value = false
                        }
                    }
            }.start()
        }
    }

    // Runs on a background thread: sends the chosen option and shows the updated game,
    // or reloads the game when the round was already decided.
    private fun submitMultiplayerAnswer(
        busy: MutableState<Boolean>,
        notice: MutableState<String?>,
        client: QuizMultiplayerClient,
        game: RemoteGame,
        question: RemoteQuestion,
        index: Int,
        onGameChange: (RemoteGame?) -> Unit
    ) {
        // This method does not check or set busy, so the caller must set it before starting the
        // thread.
        runCatching { client.answer(game.id, question.id, index) }
            .onSuccess { updated ->
                runOnUiThread {
                    onGameChange(updated)
                    busy.value = false
                }
            }
            .onFailure {
                runOnUiThread {
                    notice.value = "Runde wurde bereits entschieden."
                    // Busy must be cleared before the refresh, because refreshMultiplayerGame
                    // returns at once while busy is true.
                    busy.value = false
                    refreshMultiplayerGame(busy, client, game, onGameChange)
                }
            }
    }

    /**
     * Every helper sits in the companion object and takes the activity or the state holders as
     * parameters, so these helpers never touch instance fields.
     */
    /**
     * Each read/write pair unwraps exactly one holder, and a write notifies Compose readers of
     * that holder. The Int pairs go through MutableIntState.intValue, so the value stays an
     * unboxed Int.
     */
    // Multiplayer screen: state accessors plus the remote and refresh actions, which run network
    // work on a background thread and post their results back to the UI thread.
    /**
     * Each accessor only reads or writes the value of the state passed in; the private ones are
     * not visible outside MainActivity.
     */
    companion object {
        private fun readLanguage(state: MutableState<QuizLanguage>): QuizLanguage { return state.value }
        private fun writeLanguage(state: MutableState<QuizLanguage>, value: QuizLanguage) { state.value = value }
        private fun readDailyMode(state: MutableState<Boolean>): Boolean { return state.value }
        private fun writeDailyMode(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun readDailyProgress(state: MutableState<DailyChallengeProgress>): DailyChallengeProgress { return state.value }
        private fun writeDailyProgress(state: MutableState<DailyChallengeProgress>, value: DailyChallengeProgress) { state.value = value }
        private fun readRounds(state: MutableState<List<QuizRound>>): List<QuizRound> { return state.value }
        private fun writeRounds(state: MutableState<List<QuizRound>>, value: List<QuizRound>) { state.value = value }
        private fun readSession(state: MutableState<QuizSession>): QuizSession { return state.value }
        private fun writeSession(state: MutableState<QuizSession>, value: QuizSession) { state.value = value }
        /**
         * A value of -1 means no option is selected; restart writes it to clear the previous
         * choice.
         */
        private fun readSelectedIndex(state: MutableIntState): Int { return state.intValue }
        private fun writeSelectedIndex(state: MutableIntState, value: Int) { state.intValue = value }
        /**
         * Null means no answer has been judged yet, and restart writes null for every new game.
         */
        private fun readCorrect(state: MutableState<Boolean?>): Boolean? { return state.value }
        private fun writeCorrect(state: MutableState<Boolean?>, value: Boolean?) { state.value = value }
        private fun readExplanationDepth(state: MutableIntState): Int { return state.intValue }
        private fun writeExplanationDepth(state: MutableIntState, value: Int) { state.intValue = value }
        private fun readFacilitatorMode(state: MutableState<Boolean>): Boolean { return state.value }
        private fun writeFacilitatorMode(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun readShowMultiplayer(state: MutableState<Boolean>): Boolean { return state.value }
        private fun writeShowMultiplayer(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun readShowSettings(state: MutableState<Boolean>): Boolean { return state.value }
        private fun writeShowSettings(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun readMultiplayerSessionEpoch(state: MutableIntState): Int { return state.intValue }
        private fun writeMultiplayerSessionEpoch(state: MutableIntState, value: Int) { state.intValue = value }
        private fun readActiveMultiplayerGame(state: MutableState<RemoteGame?>): RemoteGame? { return state.value }
        private fun writeActiveMultiplayerGame(state: MutableState<RemoteGame?>, value: RemoteGame?) { state.value = value }
        private fun readCatalogVersion(state: MutableIntState): Int { return state.intValue }
        private fun writeCatalogVersion(state: MutableIntState, value: Int) { state.intValue = value }
        private fun readDownloadedRounds(state: MutableState<List<QuizRound>>): List<QuizRound> { return state.value }
        private fun writeDownloadedRounds(state: MutableState<List<QuizRound>>, value: List<QuizRound>) { state.value = value }
        private fun readAvailablePackage(state: MutableState<CatalogUpdate?>): CatalogUpdate? { return state.value }
        private fun writeAvailablePackage(state: MutableState<CatalogUpdate?>, value: CatalogUpdate?) { state.value = value }
        private fun readPackageDownloadBusy(state: MutableState<Boolean>): Boolean { return state.value }
        private fun writePackageDownloadBusy(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun readCatalogNotice(state: MutableState<String?>): String? { return state.value }
        private fun writeCatalogNotice(state: MutableState<String?>, value: String?) { state.value = value }
        private fun readNextLevel(state: MutableState<Boolean>): Boolean { return state.value }
        private fun writeNextLevel(state: MutableState<Boolean>, value: Boolean) { state.value = value }
        /**
         * The level is derived from the boolean holder: true saves QuizLevel.NEXT_LEVEL and false
         * saves STANDARD. The session is stored as its snapshot() rather than as the live
         * QuizSession. Values are read when this runs, so it has to follow any writes that should
         * be persisted.
         */
        internal fun checkpoint(
            gameStore: OfflineGameStore,
            language: MutableState<QuizLanguage>,
            nextLevel: MutableState<Boolean>,
            rounds: MutableState<List<QuizRound>>,
            session: MutableState<QuizSession>,
            selectedIndex: MutableIntState,
            facilitatorMode: MutableState<Boolean>,
            dailyMode: MutableState<Boolean>,
            explanationDepth: MutableIntState
        ) {
            gameStore.save(
                OfflineGameState(
                    language = readLanguage(language), level = if (readNextLevel(nextLevel)) QuizLevel.NEXT_LEVEL else QuizLevel.STANDARD,
                    rounds = readRounds(rounds), session = readSession(session).snapshot(), selectedIndex = readSelectedIndex(selectedIndex),
                    facilitatorMode = readFacilitatorMode(facilitatorMode), dailyMode = readDailyMode(dailyMode),
                    explanationDepth = readExplanationDepth(explanationDepth)
                )
            )
        }
        /**
         * Passes the current language, the derived level, the downloaded rounds and the catalog
         * version to localDeck.nextGame, and returns whatever that
         * call returns.
         */
        private fun newLocalGame(
            localDeck: PersistentOfflineDeck,
            language: MutableState<QuizLanguage>,
            nextLevel: MutableState<Boolean>,
            downloadedRounds: MutableState<List<QuizRound>>,
            catalogVersion: MutableIntState
        ): List<QuizRound> {
            return localDeck.nextGame(
                language = readLanguage(language),
                level = if (readNextLevel(nextLevel)) QuizLevel.NEXT_LEVEL else QuizLevel.STANDARD,
                downloadedRounds = readDownloadedRounds(downloadedRounds),
                catalogVersion = readCatalogVersion(catalogVersion)
            )
        }
        // Picks today's rounds from the bundled and downloaded rounds, de-duplicated by description.
        internal fun newDailyGame(
            language: MutableState<QuizLanguage>,
            downloadedRounds: MutableState<List<QuizRound>>,
            nextLevel: MutableState<Boolean>
        ): List<QuizRound> {
            // GERMAN uses the bundled German rounds and any other language uses the English ones,
            // with the downloaded rounds appended after them. distinctBy keeps the first round for
            // each key, so a bundled round wins over a downloaded one whose description matches
            // after trim() and lowercase(). For example, " Haus" and "haus" collapse to one entry.
            val pool = (if (readLanguage(language) == QuizLanguage.GERMAN) QuizCatalog.offlineRounds else QuizCatalog.englishOfflineRounds)
                .plus(readDownloadedRounds(downloadedRounds)).distinctBy { it.description.trim().lowercase() }
            // LocalDate.now() uses the system default time zone, and toEpochDay counts days from
            // 1970-01-01, so 1970-01-02 gives 1. Each returned index is used directly on pool, so
            // the indexes must fall in 0 until pool.size. Every picked round then goes through
            // forLevel with the current level and language.
            return DailyChallenge.indexesFor(LocalDate.now().toEpochDay(), pool.size)
                .map { pool[it].forLevel(if (readNextLevel(nextLevel)) QuizLevel.NEXT_LEVEL else QuizLevel.STANDARD, readLanguage(language)) }
        }
        /**
         * Kotlin evaluates the newRounds default on each call and only when the caller omits that
         * argument. Passing a list, such as the result of newDailyGame, therefore skips the call
         * to newLocalGame.
         */
        internal fun restart(
            localDeck: PersistentOfflineDeck,
            language: MutableState<QuizLanguage>,
            nextLevel: MutableState<Boolean>,
            downloadedRounds: MutableState<List<QuizRound>>,
            catalogVersion: MutableIntState,
            rounds: MutableState<List<QuizRound>>,
            session: MutableState<QuizSession>,
            selectedIndex: MutableIntState,
            correct: MutableState<Boolean?>,
            explanationDepth: MutableIntState,
            gameStore: OfflineGameStore,
            facilitatorMode: MutableState<Boolean>,
            dailyMode: MutableState<Boolean>,
            newRounds: List<QuizRound> = newLocalGame(localDeck, language, nextLevel, downloadedRounds, catalogVersion)
        ) {
            // Rounds and session are written from the same list, so the session always starts over
            // the rounds that are stored.
            writeRounds(rounds, newRounds)
            writeSession(session, QuizSession(newRounds))
            // Selection, answer result and explanation depth go back to their start values of -1,
            // null and 1, matching a fresh session.
            writeSelectedIndex(selectedIndex, -1)
            writeCorrect(correct, null)
            writeExplanationDepth(explanationDepth, 1)
            // The checkpoint runs after all the writes, so the saved state holds the new game.
            // Moving it above them would save the previous game's rounds and snapshot.
            checkpoint(
                gameStore, language, nextLevel, rounds, session,
                selectedIndex, facilitatorMode, dailyMode, explanationDepth
            )
        }
        /**
         * Does nothing when the permission is not needed or is already granted. Otherwise it
         * starts the system request, and the answer arrives as a Boolean in the callback
         * registered with the launcher.
         */
        internal fun requestInvitationNotifications(
            activity: MainActivity,
            notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>
        ) {
            // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU, API 33).
            // On earlier versions there is nothing to request.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
            // Returning when the permission is already granted keeps the launcher from showing the
            // request again.
            if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED
            ) return
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }

        // The lobby refreshes its challenges this often while signed in.
        private const val invitationPollIntervalMs = 15_000L

        fun getServerUrl(serverUrl: MutableState<String>): String = serverUrl.value
        fun setServerUrl(serverUrl: MutableState<String>, value: String) { serverUrl.value = value }
        fun getNickname(nickname: MutableState<String>): String = nickname.value
        fun setNickname(nickname: MutableState<String>, value: String) { nickname.value = value }
        private fun getSearch(search: MutableState<String>): String = search.value
        private fun setSearch(search: MutableState<String>, value: String) { search.value = value }
        private fun getPlayers(players: MutableState<List<RemotePlayer>>): List<RemotePlayer> = players.value
        private fun setPlayers(players: MutableState<List<RemotePlayer>>, value: List<RemotePlayer>) { players.value = value }
        fun getInvitations(invitations: MutableState<List<RemoteInvitation>>): List<RemoteInvitation> = invitations.value
        private fun setInvitations(invitations: MutableState<List<RemoteInvitation>>, value: List<RemoteInvitation>) { invitations.value = value }
        fun getOutgoing(outgoing: MutableState<List<RemoteOutgoingInvitation>>): List<RemoteOutgoingInvitation> = outgoing.value
        private fun setOutgoing(outgoing: MutableState<List<RemoteOutgoingInvitation>>, value: List<RemoteOutgoingInvitation>) { outgoing.value = value }
        private fun getDiscoverable(discoverable: MutableState<Boolean>): Boolean = discoverable.value
        fun setDiscoverable(discoverable: MutableState<Boolean>, value: Boolean) { discoverable.value = value }
        fun getBusy(busy: MutableState<Boolean>): Boolean = busy.value
        fun setBusy(busy: MutableState<Boolean>, value: Boolean) { busy.value = value }
        private fun getRefreshInFlight(refreshInFlight: MutableState<Boolean>): Boolean = refreshInFlight.value
        private fun setRefreshInFlight(refreshInFlight: MutableState<Boolean>, value: Boolean) { refreshInFlight.value = value }
        private fun getNotice(notice: MutableState<String?>): String? = notice.value
        fun setNotice(notice: MutableState<String?>, value: String?) { notice.value = value }

        fun runRemote(
            busy: MutableState<Boolean>,
            refreshInFlight: MutableState<Boolean>,
            notice: MutableState<String?>,
            activity: MainActivity,
            block: () -> Unit,
        ) {
            // If either flag is set, the call is dropped with no notice, so runRemote never overlaps
            // a running refresh or another remote.
            if (getBusy(busy) || getRefreshInFlight(refreshInFlight)) return
            // busy is cleared here only when block throws; after a successful block it stays true
            // until other code calls setBusy(busy, false).
            setBusy(busy, true)
            setNotice(notice, null)
            Thread {
                // Any exception from block lands here; its message, or the fallback text when the
                // message is null, becomes the notice.
                runCatching(block).onFailure { error ->
                    activity.runOnUiThread {
                        setNotice(notice, error.message ?: "Verbindung fehlgeschlagen")
                        setBusy(busy, false)
                    }
                }
            }.start()
        }

        fun refreshRemote(
            busy: MutableState<Boolean>,
            refreshInFlight: MutableState<Boolean>,
            notice: MutableState<String?>,
            activity: MainActivity,
            client: QuizMultiplayerClient,
            onGameChange: (RemoteGame) -> Unit,
            prefs: SharedPreferences,
            invitations: MutableState<List<RemoteInvitation>>,
            outgoing: MutableState<List<RemoteOutgoingInvitation>>,
            silent: Boolean = false,
        ) {
            if (getBusy(busy) || getRefreshInFlight(refreshInFlight)) return
            // refreshInFlight is set even for silent refreshes, so a background poll still blocks
            // remote and other refreshes; busy and notice change only when silent is false.
            setRefreshInFlight(refreshInFlight, true)
            if (!silent) {
                setBusy(busy, true)
                setNotice(notice, null)
            }
            Thread {
                runCatching {
                    val incoming = client.invitations()
                    // This is the highest required catalog version among incoming invitations, or
                    // 0 for an empty list. Example: versions 3 and 5 with local version 4 give 5 >
                    // 4, so downloadCatalog runs and invitations are fetched again; with local
                    // version 5 the first list is kept.
                    val requiredVersion = incoming.maxOfOrNull { it.requiredCatalogVersion } ?: 0
                    val nextIncoming = if (requiredVersion > client.localCatalogVersion()) {
                        client.downloadCatalog()
                        client.invitations()
                    } else {
                        incoming
                    }
                    val sent = client.outgoingInvitations()
                    // Only the first sent invitation with status ACCEPTED and a non-null gameId is
                    // passed to client.game, and no match leaves active null. A throw from any
                    // client call sends the whole refresh to onFailure with no partial state
                    // update.
                    val active = sent.firstOrNull { it.status == "ACCEPTED" && it.gameId != null }
                        ?.gameId
                        ?.let(client::game)
                    Triple(nextIncoming, sent, active)
                }.onSuccess { (nextIncoming, nextOutgoing, active) ->
                    activity.runOnUiThread {
                        applyRefreshResult(
                            nextIncoming,
                            nextOutgoing,
                            active,
                            onGameChange,
                            activity,
                            prefs,
                            silent,
                            invitations,
                            outgoing,
                            notice,
                            refreshInFlight,
                            busy,
                        )
                    }
                }.onFailure { error ->
                    activity.runOnUiThread {
                        // The flag is cleared on failure even for a silent refresh, so the next
                        // refresh can start; a silent failure shows no notice.
                        setRefreshInFlight(refreshInFlight, false)
                        if (!silent) {
                            setNotice(notice, error.message ?: "Verbindung fehlgeschlagen")
                            setBusy(busy, false)
                        }
                    }
                }
            }.start()
        }

        private fun applyRefreshResult(
            incoming: List<RemoteInvitation>,
            outgoing: List<RemoteOutgoingInvitation>,
            active: RemoteGame?,
            onGameChange: (RemoteGame) -> Unit,
            activity: MainActivity,
            prefs: SharedPreferences,
            silent: Boolean,
            invitations: MutableState<List<RemoteInvitation>>,
            outgoingState: MutableState<List<RemoteOutgoingInvitation>>,
            notice: MutableState<String?>,
            refreshInFlight: MutableState<Boolean>,
            busy: MutableState<Boolean>,
        ) {
            // Runs on the UI thread. Both lists are replaced as a whole, and onGameChange runs
            // only when an accepted game was found.
            setInvitations(invitations, incoming)
            setOutgoing(outgoingState, outgoing)
            active?.let(onGameChange)
            InvitationNotifier.postNew(activity, prefs, incoming)
            if (!silent) setNotice(notice, if (active != null) "Dein Duell ist bereit." else "Duelle sind aktuell.")
            // The flags are cleared last, after the lists, the game callback and the notifier
            // call, whether or not the refresh was silent.
            setRefreshInFlight(refreshInFlight, false)
            if (!silent) setBusy(busy, false)
        }
    }
}
