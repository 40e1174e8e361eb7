/*
 * Carries an incoming game invitation and the catalog version it needs.
 */
package art.dinkel.einfachewoerter

data class RemoteInvitation(
    val id: String,
    val senderNickname: String,
    val roundCount: Int,
    val requiredCatalogVersion: Int,
    val requiresCatalogUpdate: Boolean,
)
