/*
 * Immutable value pairing a player id with its nickname.
 */
package art.dinkel.einfachewoerter

data class RemotePlayer(
    val id: String,
    val nickname: String
)
