package art.dinkel.einfachewoerter

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Polls the server while the game is still running, refreshing after each wait.
suspend fun pollRemoteGame(
    game: RemoteGame,
    isRefreshing: MutableState<Boolean>,
    activity: MainActivity,
    client: QuizMultiplayerClient,
    onGameChange: (RemoteGame?) -> Unit
) {
    // Status is read again from the same game object before each pass.
    while (game.status == "ACTIVE") {
        // The wait comes before the refresh, so the first refresh happens only after pollAfterMs.
        delay(game.pollAfterMs.toLong())
        activity.refreshMultiplayerGame(isRefreshing, client, game, onGameChange)
    }
}
