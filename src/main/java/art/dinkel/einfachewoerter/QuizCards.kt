package art.dinkel.einfachewoerter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The solution card's explanation, as deep as the player asks for: depth 1 shows the description,
 * depth 2 adds the plain meaning of its hard terms, depth 3 also names the options that were not
 * meant. The depth changes only through onExplanationDepthChange.
 */
@Composable
fun CompactTrivia(
    round: QuizRound,
    explanationDepth: Int,
    onExplanationDepthChange: (Int) -> Unit,
    language: QuizLanguage,
) {
    val german = language == QuizLanguage.GERMAN
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(round.descriptionForDisplay(), color = Ink)
        if (explanationDepth >= 2) {
            round.termExplanations.forEach { Text("${it.term}: ${it.definitionForDisplay()}", color = InkMuted) }
        }
        if (explanationDepth >= 3) {
            val others = round.options.filterIndexed { index, _ -> index != round.correctIndex }
            Text("${if (german) "Nicht gemeint" else "Not meant"}: ${others.joinToString()}", color = InkMuted)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "${if (german) "Erklärtiefe" else "Explanation depth"} $explanationDepth/3",
                color = Mist,
                style = MaterialTheme.typography.labelSmall,
            )
            Spacer(Modifier.weight(1f))
            TextButton(onClick = { onExplanationDepthChange(explanationDepth - 1) }, enabled = explanationDepth > 1) {
                Text(if (german) "Weniger" else "Less")
            }
            TextButton(onClick = { onExplanationDepthChange(explanationDepth + 1) }, enabled = explanationDepth < 3) {
                Text(if (german) "Mehr" else "More")
            }
        }
    }
}

/**
 * Prompts for someone who leads a group through the round: read aloud and vote, and with the
 * advanced features one question to the group for each hard term of the description.
 */
@Composable
fun FacilitatorControls(
    round: QuizRound,
    language: QuizLanguage,
    includeAdvancedFeatures: Boolean,
) {
    val german = language == QuizLanguage.GERMAN
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(if (german) "FÜR DIE SPIELLEITUNG" else "FOR THE HOST", color = GoldAccent, fontWeight = FontWeight.Black)
        Text(
            "${if (german) "Beschreibung vorlesen und abstimmen lassen" else "Read the description aloud and take a vote"}: ${round.options.joinToString(" · ")}",
            color = Ink,
        )
        if (includeAdvancedFeatures) {
            round.termExplanations.forEach {
                Text(if (german) "Frag die Runde: Was bedeutet »${it.term}«?" else "Ask the group: what does “${it.term}” mean?", color = InkMuted)
            }
        }
    }
}
