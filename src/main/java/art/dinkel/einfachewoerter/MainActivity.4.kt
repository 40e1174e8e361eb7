/*
 * Renders the end-of-game screen for this activity. It shows a heading, a card with the QuizResult
 * summary and any daily-challenge progress, one card per played round, and a restart button. Every
 * visible string is picked by comparing language with QuizLanguage.GERMAN, so any other language
 * value shows English text. The function keeps no game state of its own: Compose remembers only
 * the scroll position, and onRestart is the only way control goes back to the caller that owns the
 * game.
 */
package art.dinkel.einfachewoerter

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

class MainActivity : ComponentActivity() {
    // Screen shown after a game: the result summary, one card per played round and a restart button.
    @Composable
    private fun ResultScreen(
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
                val progress = dailyProgress
                // QuizResult computes both the level and the title for the given language. This
                // screen only lays them out and adds the localized points label after
                // result.points.
                val resultLevel = result.level(language)
                Text(resultLevel, color = Ink, style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Black)
                Text(result.title(language), color = Ink, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black)
                Text("${result.points} ${if (language == QuizLanguage.GERMAN) "Punkte" else "points"}", color = InkMuted, fontWeight = FontWeight.Bold)
                // The completion message needs dailyMode to be true and the progress to report
                // isCompleted. A completed progress passed in after a normal game therefore shows
                // no message.
                if (dailyMode && progress?.isCompleted == true) {
                    Text(
                        if (language == QuizLanguage.GERMAN) "Heute geschafft. Die Daily-Challenge ist f\u00fcr heute abgeschlossen." else "Done for today. The daily challenge is complete.",
                        color = GreenAccent,
                        fontWeight = FontWeight.Bold,
                    )
                }
                if (progress != null) {
                    // The counts come straight from progress. For example, completedDays 3 and
                    // totalDays 7 render as "3/7 days completed". The reward text after them is a
                    // fixed literal and is not computed from those values.
                    Text(
                        "${progress.completedDays}/${progress.totalDays} ${if (language == QuizLanguage.GERMAN) "Tage erledigt" else "days completed"} \u00b7 7/7 = ${if (language == QuizLanguage.GERMAN) "Reward" else "reward"}",
                        color = InkMuted,
                        fontWeight = FontWeight.Bold,
                    )
                    // Lifetime daily points and the learned-word count are read from progress as
                    // they are. Only the surrounding label text changes with the language.
                    Text(
                        if (language == QuizLanguage.GERMAN) "Daily XP: ${progress.lifetimePoints} \u00b7 bisher gelernte W\u00f6rter: ${progress.learnedWords}" else "Daily XP: ${progress.lifetimePoints} \u00b7 learned words so far: ${progress.learnedWords}",
                        color = InkMuted,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }

            Text(if (language == QuizLanguage.GERMAN) "Die f\u00fcnf W\u00f6rter" else "The five words", color = Ink, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Black)
            // Cards are numbered from the list index plus one, so the first round shows "1.". The
            // headline and middle lines come from the round, and the explanation text depends on
            // the language.
            rounds.forEachIndexed { index, round ->
                PremiumCard {
                    Text("${index + 1}. W: ${round.headline}", color = Ink, fontWeight = FontWeight.Black)
                    Text("   c: ${round.middle}", color = InkMuted, fontWeight = FontWeight.Bold)
                    Text(round.explanation(language), color = InkMuted)
                }
            }

            // The button only calls onRestart. Resetting the rounds, the result and the progress
            // is left to the caller.
            Button(onClick = onRestart, modifier = Modifier.fillMaxWidth().height(58.dp), shape = RoundedCornerShape(20.dp), colors = ButtonDefaults.buttonColors(containerColor = mintAccent, contentColor = night)) {
                Text(if (language == QuizLanguage.GERMAN) "Erneut spielen" else "Play again", fontWeight = FontWeight.Black)
            }
        }
    }

}
