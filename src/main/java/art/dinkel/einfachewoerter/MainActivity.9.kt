/*
 * Runs multiplayer quiz actions for the activity. Each helper does its network call off the UI
 * thread and reports back on the UI thread through onGameChange and notice. A shared busy flag
 * blocks overlapping requests and is cleared on both success and failure, so later actions are not
 * locked out.
 */
package art.dinkel.einfachewoerter

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState

class MainActivity : ComponentActivity() {

    // Reloads the running multiplayer game in the background unless a request is already in flight.
    private fun refreshMultiplayerGame(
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
        notice: MutableState<String>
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
        notice: MutableState<String>,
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
}
