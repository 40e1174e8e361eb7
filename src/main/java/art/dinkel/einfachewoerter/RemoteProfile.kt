/*
 * Immutable value bundling a player's id, nickname, token, catalog version and discoverable flag.
 */
package art.dinkel.einfachewoerter

data class RemoteProfile(
    val playerId: String,
    val nickname: String,
    val token: String,
    val catalogVersion: Int,
    val discoverable: Boolean
)
