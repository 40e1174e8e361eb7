/*
 * Captures nine values at construction and, when invoked, forwards them with both arguments to
 * MainActivity.lambda13, returning its result.
 */
package art.dinkel.einfachewoerter

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class MainActivityLambda13(val `$activity`: MainActivity, val `$modifier`: Modifier, val `$list`: List<Pair<Int, Int>>, val `$language`: QuizLanguage, val `$quizResult`: QuizResult?, val `$isWaitingForNetwork`: Boolean, val `$dailyProgress`: DailyChallengeProgress, val `$onDone`: () -> Unit, val `$renameVersion`: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // A null or non-Int second argument makes the cast throw; the first may be null.
        return MainActivity.lambda13(`$activity`, `$modifier`, `$list`, `$language`, `$quizResult`, `$isWaitingForNetwork`, `$dailyProgress`, `$onDone`, `$renameVersion`, p1 as Composer?, p2 as Int)
    }
}
