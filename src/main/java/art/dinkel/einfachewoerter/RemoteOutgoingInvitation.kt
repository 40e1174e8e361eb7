/*
 * Immutable record of one outgoing invitation; gameId may be null.
 */
package art.dinkel.einfachewoerter

data class RemoteOutgoingInvitation(
    val id: String,
    val targetNickname: String,
    val status: String,
    val gameId: String?
)
