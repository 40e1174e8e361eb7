/*
 * Captures twelve values, including shared preferences and several mutable states, and calls
 * MainActivity.lambda7 with them each time run is invoked.
 */
package art.dinkel.einfachewoerter

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

class MainActivityLambda7(val `$words`: MutableList<String>, val `$counts`: MutableList<Int>, val `$game`: RemoteGame, val `$onGameChange`: (RemoteGame) -> Unit, val `$activity`: MainActivity, val `$playedCounts`: SharedPreferences, val `$class`: Boolean, val `$stats$delegate`: MutableState<Map<String, Int>>, val `$awaitingOpponent$delegate`: MutableState<Boolean>, val `$onActiveGameYieldChange`: MutableState<Boolean>, val `$classThreadsRef`: MutableState<Int>, val `$onlineAvatarOptionIds`: MutableState<Set<String>>) : Runnable {
    override fun run() {
        // run takes no arguments, so all twelve inputs come from the fields; any result of lambda7
        // is discarded.
        MainActivity.lambda7(`$words`, `$counts`, `$game`, `$onGameChange`, `$activity`, `$playedCounts`, `$class`, `$stats$delegate`, `$awaitingOpponent$delegate`, `$onActiveGameYieldChange`, `$classThreadsRef`, `$onlineAvatarOptionIds`)
    }
}
