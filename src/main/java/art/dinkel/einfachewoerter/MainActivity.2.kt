/*
 * Keeps a quiz game's Compose state in holders that are passed into private companion helpers,
 * which read and write them in place rather than working on copies. The restart helper builds a
 * new round list, by default from the persistent offline deck, and resets the session, the
 * selection, the answer result and the explanation depth. It then hands every holder to
 * checkpoint, which saves a full OfflineGameState to the offline game store. The daily helper
 * draws rounds from a de-duplicated pool chosen by today's epoch day. The notification helper asks
 * for permission only when the platform needs it and it is not yet granted.
 */
package art.dinkel.einfachewoerter

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.ComponentActivity

/**
 * Every helper sits in a private companion object and takes the activity or the state holders as
 * parameters, so these helpers can be called only from inside MainActivity and never touch
 * instance fields.
 */
class MainActivity : ComponentActivity() {

    /**
     * Each read/write pair unwraps exactly one holder, and a write notifies Compose readers of
     * that holder. The Int pairs go through MutableIntState.intValue, so the value stays an
     * unboxed Int.
     */
    companion object {
        private fun readLanguage(state: androidx.compose.runtime.MutableState<QuizLanguage>): QuizLanguage { return state.value }
        private fun writeLanguage(state: androidx.compose.runtime.MutableState<QuizLanguage>, value: QuizLanguage) { state.value = value }
        private fun readDailyMode(state: androidx.compose.runtime.MutableState<Boolean>): Boolean { return state.value }
        private fun writeDailyMode(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun readDailyProgress(state: androidx.compose.runtime.MutableState<DailyChallengeProgress>): DailyChallengeProgress { return state.value }
        private fun writeDailyProgress(state: androidx.compose.runtime.MutableState<DailyChallengeProgress>, value: DailyChallengeProgress) { state.value = value }
        private fun readRounds(state: androidx.compose.runtime.MutableState<List<QuizRound>>): List<QuizRound> { return state.value }
        private fun writeRounds(state: androidx.compose.runtime.MutableState<List<QuizRound>>, value: List<QuizRound>) { state.value = value }
        private fun readSession(state: androidx.compose.runtime.MutableState<QuizSession>): QuizSession { return state.value }
        private fun writeSession(state: androidx.compose.runtime.MutableState<QuizSession>, value: QuizSession) { state.value = value }
        /**
         * A value of -1 means no option is selected; restart writes it to clear the previous
         * choice.
         */
        private fun readSelectedIndex(state: androidx.compose.runtime.MutableIntState): Int { return state.intValue }
        private fun writeSelectedIndex(state: androidx.compose.runtime.MutableIntState, value: Int) { state.intValue = value }
        /**
         * Null means no answer has been judged yet, and restart writes null for every new game.
         */
        private fun readCorrect(state: androidx.compose.runtime.MutableState<Boolean?>): Boolean? { return state.value }
        private fun writeCorrect(state: androidx.compose.runtime.MutableState<Boolean?>, value: Boolean?) { state.value = value }
        private fun readExplanationDepth(state: androidx.compose.runtime.MutableIntState): Int { return state.intValue }
        private fun writeExplanationDepth(state: androidx.compose.runtime.MutableIntState, value: Int) { state.intValue = value }
        private fun readFacilitatorMode(state: androidx.compose.runtime.MutableState<Boolean>): Boolean { return state.value }
        private fun writeFacilitatorMode(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun readShowMultiplayer(state: androidx.compose.runtime.MutableState<Boolean>): Boolean { return state.value }
        private fun writeShowMultiplayer(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun readShowSettings(state: androidx.compose.runtime.MutableState<Boolean>): Boolean { return state.value }
        private fun writeShowSettings(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun readMultiplayerSessionEpoch(state: androidx.compose.runtime.MutableIntState): Int { return state.intValue }
        private fun writeMultiplayerSessionEpoch(state: androidx.compose.runtime.MutableIntState, value: Int) { state.intValue = value }
        private fun readActiveMultiplayerGame(state: androidx.compose.runtime.MutableState<RemoteGame?>): RemoteGame? { return state.value }
        private fun writeActiveMultiplayerGame(state: androidx.compose.runtime.MutableState<RemoteGame?>, value: RemoteGame?) { state.value = value }
        private fun readCatalogVersion(state: androidx.compose.runtime.MutableIntState): Int { return state.intValue }
        private fun writeCatalogVersion(state: androidx.compose.runtime.MutableIntState, value: Int) { state.intValue = value }
        private fun readDownloadedRounds(state: androidx.compose.runtime.MutableState<List<QuizRound>>): List<QuizRound> { return state.value }
        private fun writeDownloadedRounds(state: androidx.compose.runtime.MutableState<List<QuizRound>>, value: List<QuizRound>) { state.value = value }
        private fun readAvailablePackage(state: androidx.compose.runtime.MutableState<CatalogUpdate?>): CatalogUpdate? { return state.value }
        private fun writeAvailablePackage(state: androidx.compose.runtime.MutableState<CatalogUpdate?>, value: CatalogUpdate?) { state.value = value }
        private fun readPackageDownloadBusy(state: androidx.compose.runtime.MutableState<Boolean>): Boolean { return state.value }
        private fun writePackageDownloadBusy(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { state.value = value }
        private fun readCatalogNotice(state: androidx.compose.runtime.MutableState<String?>): String? { return state.value }
        private fun writeCatalogNotice(state: androidx.compose.runtime.MutableState<String?>, value: String?) { state.value = value }
        private fun readNextLevel(state: androidx.compose.runtime.MutableState<Boolean>): Boolean { return state.value }
        private fun writeNextLevel(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) { state.value = value }
        /**
         * The level is derived from the boolean holder: true saves QuizLevel.NEXT_LEVEL and false
         * saves STANDARD. The session is stored as its snapshot() rather than as the live
         * QuizSession. Values are read when this runs, so it has to follow any writes that should
         * be persisted.
         */
        private fun checkpoint(
            gameStore: OfflineGameStore,
            language: androidx.compose.runtime.MutableState<QuizLanguage>,
            nextLevel: androidx.compose.runtime.MutableState<Boolean>,
            rounds: androidx.compose.runtime.MutableState<List<QuizRound>>,
            session: androidx.compose.runtime.MutableState<QuizSession>,
            selectedIndex: androidx.compose.runtime.MutableIntState,
            facilitatorMode: androidx.compose.runtime.MutableState<Boolean>,
            dailyMode: androidx.compose.runtime.MutableState<Boolean>,
            explanationDepth: androidx.compose.runtime.MutableIntState
        ) {
            gameStore.save(
                OfflineGameState(
                    language = readLanguage(language), level = if (readNextLevel(nextLevel)) QuizLevel.NEXT_LEVEL else QuizLevel.STANDARD,
                    rounds = readRounds(rounds), snapshot = readSession(session).snapshot(), selectedIndex = readSelectedIndex(selectedIndex),
                    facilitatorMode = readFacilitatorMode(facilitatorMode), isDailyChallenge = readDailyMode(dailyMode),
                    explanationDepth = readExplanationDepth(explanationDepth)
                )
            )
        }
        /**
         * Passes the current language, the derived level, the downloaded rounds as downloadedSeed
         * and the catalog version as versionSalt to localDeck.nextGame, and returns whatever that
         * call returns.
         */
        private fun newLocalGame(
            localDeck: PersistentOfflineDeck,
            language: androidx.compose.runtime.MutableState<QuizLanguage>,
            nextLevel: androidx.compose.runtime.MutableState<Boolean>,
            downloadedRounds: androidx.compose.runtime.MutableState<List<QuizRound>>,
            catalogVersion: androidx.compose.runtime.MutableIntState
        ): List<QuizRound> {
            return localDeck.nextGame(
                language = readLanguage(language),
                level = if (readNextLevel(nextLevel)) QuizLevel.NEXT_LEVEL else QuizLevel.STANDARD,
                downloadedSeed = readDownloadedRounds(downloadedRounds),
                versionSalt = readCatalogVersion(catalogVersion)
            )
        }
        // Picks today's rounds from the bundled and downloaded rounds, de-duplicated by description.
        private fun newDailyGame(
            language: androidx.compose.runtime.MutableState<QuizLanguage>,
            downloadedRounds: androidx.compose.runtime.MutableState<List<QuizRound>>,
            nextLevel: androidx.compose.runtime.MutableState<Boolean>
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
            return DailyChallenge.indexesFor(java.time.LocalDate.now().toEpochDay(), pool.size)
                .map { forLevel(pool[it], if (readNextLevel(nextLevel)) QuizLevel.NEXT_LEVEL else QuizLevel.STANDARD, readLanguage(language)) }
        }
        /**
         * Kotlin evaluates the newRounds default on each call and only when the caller omits that
         * argument. Passing a list, such as the result of newDailyGame, therefore skips the call
         * to newLocalGame.
         */
        private fun restart(
            localDeck: PersistentOfflineDeck,
            language: androidx.compose.runtime.MutableState<QuizLanguage>,
            nextLevel: androidx.compose.runtime.MutableState<Boolean>,
            downloadedRounds: androidx.compose.runtime.MutableState<List<QuizRound>>,
            catalogVersion: androidx.compose.runtime.MutableIntState,
            rounds: androidx.compose.runtime.MutableState<List<QuizRound>>,
            session: androidx.compose.runtime.MutableState<QuizSession>,
            selectedIndex: androidx.compose.runtime.MutableIntState,
            correct: androidx.compose.runtime.MutableState<Boolean?>,
            explanationDepth: androidx.compose.runtime.MutableIntState,
            gameStore: OfflineGameStore,
            facilitatorMode: androidx.compose.runtime.MutableState<Boolean>,
            dailyMode: androidx.compose.runtime.MutableState<Boolean>,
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
        private fun requestInvitationNotifications(
            activity: MainActivity,
            notificationPermissionLauncher: androidx.activity.compose.ManagedActivityResultLauncher<String, Boolean>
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
    }

}
