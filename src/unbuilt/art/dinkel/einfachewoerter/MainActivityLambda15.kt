/*
 * Captures ten values and, when invoked, forwards them with a composer and an integer to
 * MainActivity.lambda15, returning its result.
 */
package art.dinkel.einfachewoerter

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class MainActivityLambda15(val `$activity`: MainActivity, val `$modifier`: Modifier, val `$client`: QuizMultiplayerClient, val `$isLocalPlayerTwo`: Boolean, val `$game`: RemoteGame, val `$language`: QuizLanguage, val `$onGameChange`: (RemoteGame) -> Unit, val `$onBack`: () -> Unit, val `$onRetry`: () -> Unit, val `$renameVersion`: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Only the first argument may be null; a null second argument fails the Int cast.
        return MainActivity.lambda15(`$activity`, `$modifier`, `$client`, `$isLocalPlayerTwo`, `$game`, `$language`, `$onGameChange`, `$onBack`, `$onRetry`, `$renameVersion`, p1 as Composer?, p2 as Int)
    }
}
