/*
 * A remote game seen from this player's side; currentRoundIndex defaults to the number of answered
 * round ids.
 */
package art.dinkel.einfachewoerter

data class RemoteGame(
    val id: String,
    val status: String,
    val rounds: List<RemoteQuestion>,
    val answeredRoundIds: Set<String>,
    val myScore: Int,
    val opponentScore: Int,
    val opponentAnswered: Int,
    val currentRoundIndex: Int = answeredRoundIds.size,
    val opponent: RemotePlayer,
    val pollAfterMs: Int = 1_000,
)
