/*
 * Captures twenty values, among them several callbacks, and when invoked forwards all of them,
 * followed by its two arguments, to MainActivity.lambda18 and returns that result.
 */
package art.dinkel.einfachewoerter

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/**
 * Fields are vals, so every call forwards the same captured values in this order.
 */
class MainActivityLambda18(val `$activity`: MainActivity, val `$modifier`: Modifier, val `$round`: QuizRound, val `$index`: Int, val `$language`: QuizLanguage, val `$total`: Int, val `$selectedIndex`: Boolean?, val `$attemptsUsed`: Int, val `$isWaitingForNetwork`: Boolean, val `$dailyProgress`: DailyChallengeProgress, val `$onAnswer`: () -> Unit, val `$onSelect`: (Int) -> Unit, val `$showHint`: Boolean, val `$onHint`: (Int) -> Unit, val `$onNext`: () -> Unit, val `$onSkip`: () -> Unit, val `$onFinish`: () -> Unit, val `$onQuit`: () -> Unit, val `$renameVersion`: Int, val `$changed1`: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The cast to Composer? allows null; the Int cast throws on null.
        return MainActivity.lambda18(`$activity`, `$modifier`, `$round`, `$index`, `$language`, `$total`, `$selectedIndex`, `$attemptsUsed`, `$isWaitingForNetwork`, `$dailyProgress`, `$onAnswer`, `$onSelect`, `$showHint`, `$onHint`, `$onNext`, `$onSkip`, `$onFinish`, `$onQuit`, `$renameVersion`, `$changed1`, p1 as Composer?, p2 as Int)
    }
}
