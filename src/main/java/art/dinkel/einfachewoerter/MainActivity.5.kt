/*
 * Draws a bilingual settings page for the quiz app, with German or English text picked from the
 * QuizLanguage passed in. SettingsScreen holds no state of its own: the grade-level flag, catalog
 * figures, notice text and busy flag all come from the caller. Every user action goes back out
 * through a callback (onNextLevelChange, onCheckForUpdates, onClose). The page therefore only
 * changes when the caller changes these values and the screen recomposes.
 */
package art.dinkel.einfachewoerter

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

class MainActivity : ComponentActivity() {

// Settings page: headline, grade-level switch card, question catalog card, a note and a close button.
@Composable
private fun SettingsScreen(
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
        Card(colors = CardDefaults.cardColors(containerColor = Mint)) {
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
        Card(colors = CardDefaults.cardColors(containerColor = panel)) {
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
                    colors = ButtonDefaults.buttonColors(containerColor = Forest),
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
            colors = ButtonDefaults.buttonColors(containerColor = Forest),
        ) {
            Text(if (language == QuizLanguage.GERMAN) "Schließen" else "Close", fontWeight = FontWeight.Black)
        }
    }
}

}
