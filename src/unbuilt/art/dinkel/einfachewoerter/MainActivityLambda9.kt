/*
 * Captures thirteen values and, when invoked, forwards them with its two arguments to
 * MainActivity.lambda9, returning that result.
 */
package art.dinkel.einfachewoerter

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class MainActivityLambda9(val `$activity`: MainActivity, val `$modifier`: Modifier, val `$language`: QuizLanguage, val `$isWaitingForNetwork`: Boolean, val `$onSelect`: (Int) -> Unit, val `$selectedIndex`: Int, val `$total`: Int, val `$question`: String, val `$onNext`: () -> Unit, val `$showHint`: Boolean, val `$onHint`: () -> Unit, val `$renameVersion`: Int, val `$changed1`: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The Composer cast accepts null, but the second argument must be a non-null Int or the
        // cast throws at call time.
        return MainActivity.lambda9(`$activity`, `$modifier`, `$language`, `$isWaitingForNetwork`, `$onSelect`, `$selectedIndex`, `$total`, `$question`, `$onNext`, `$showHint`, `$onHint`, `$renameVersion`, `$changed1`, p1 as Composer?, p2 as Int)
    }
}
