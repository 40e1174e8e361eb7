/*
 * Draws one round of a five-round word quiz in Jetpack Compose, with every text in German or
 * English. The screen keeps no quiz state of its own: the round, the picked answer, the
 * explanation depth and the modes all come in as parameters, and each user action leaves through a
 * callback. The caller must feed the results back in. A selectedIndex of -1 means the round is
 * still open. After onSelect, the caller should pass the picked index and the correct flag, which
 * locks the options and shows the solution card and the bottom continue bar.
 */
package art.dinkel.einfachewoerter

import androidx.activity.ComponentActivity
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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Activity whose QuizScreen builds a quiz round only from the values and callbacks its caller
 * passes in.
 */
class MainActivity : ComponentActivity() {

    /**
     * Lays out one quiz round: the header, the answer options, the solution card
     * once an option is picked, the action buttons and the bottom continue bar.
     */
    @Composable
    private fun QuizScreen(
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
                    color = goldAccent,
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
                    containerColor = goldAccent,
                    contentColor = night,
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
                        round.word,
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.ExtraBold,
                        color = Ink,
                    )
                    // The chip joins the label and value with a colon, so primaryLabel "A" and
                    // primaryValue "B" read "A: B".
                    InfoChip("${round.primaryLabel}: ${round.primaryValue}")
                }
            }
            Text(
                if (language == QuizLanguage.GERMAN) "Wähle deine Deutung" else "Choose your interpretation",
                style = MaterialTheme.typography.titleSmall,
                color = mist,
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
                        selectedIndex == -1 -> panel
                        showCorrectOption -> Color(0xFF20493C)
                        selected -> Color(0xFF4A2E31)
                        else -> panel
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
                                else -> mist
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
                                tint = goldAccent,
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
                            color = goldAccent,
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
                color = night.copy(alpha = 0.97f),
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
                            containerColor = goldAccent,
                            contentColor = night,
                        ),
                    ) {
                        // Only roundNumber 5 gets the result label; any other value, including one
                        // above 5, gets the next-round label.
                        Text(
                            if (language == QuizLanguage.GERMAN) {
                                if (roundNumber == 5) "Zum Arena-Ergebnis" else "Nächste Arena-Runde"
                            } else {
                                if (roundNumber == 5) "Open arena result" else "Next arena round"
                            },
                            fontWeight = FontWeight.Black,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }
    }

}
