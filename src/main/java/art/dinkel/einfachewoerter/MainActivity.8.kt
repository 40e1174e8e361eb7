/*
 * Renders the live screen of a multiplayer quiz game from a RemoteGame snapshot: a header with the
 * round counter, a status card, and then either the current question with one answer button per
 * option or a waiting card. A LaunchedEffect runs observeGame, and answer taps run playAnswer;
 * both receive the client, the onGameChange callback and the shared busy state. New snapshots
 * reach the caller through onGameChange, which passes the next game back in and recomposes this
 * screen.
 */
package art.dinkel.einfachewoerter

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.collections.getOrNull

class MainActivity : ComponentActivity() {

    @Composable
    private fun MultiplayerGameScreen(
        modifier: Modifier,
        client: QuizMultiplayerClient,
        game: RemoteGame,
        onGameChange: (RemoteGame) -> Unit
    ) {
        // busy and notice survive recomposition and are shared by observeGame, playAnswer and
        // waitingCard, so any of them can lock the buttons or set a message.
        val busy = remember { mutableStateOf(false) }
        val notice = remember { mutableStateOf<String?>(null) }
        // getOrNull yields null when the index runs past the last round, for example index 5 with
        // five rounds, which sends the screen to the waiting branch.
        val currentQuestion = game.rounds.getOrNull(game.currentRoundIndex)
        // A change in any of these three keys cancels the running effect and starts observeGame
        // again with the new game; changes to other fields leave the effect running.
        LaunchedEffect(game.id, game.status, game.currentRoundIndex) {
            observeGame(game, busy, this@MainActivity, client, onGameChange)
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
                // The option's position is passed to playAnswer as the chosen answer.
                currentQuestion.round.options.forEachIndexed { index, option ->
                    OutlinedButton(
                        // The answer is sent on a background thread; busy blocks further taps meanwhile.
                        onClick = { if (!busy.value) { busy.value = true; Thread { playAnswer(client, game, currentQuestion, index, this@MainActivity, onGameChange, busy, notice) }.start() } },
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
}
