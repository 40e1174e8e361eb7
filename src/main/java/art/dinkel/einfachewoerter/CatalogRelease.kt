/*
 * Groups the rounds one catalog release adds with its version and title.
 */
package art.dinkel.einfachewoerter

data class CatalogRelease(
    val version: Int,
    val title: String,
    val publishedAt: String,
    val addedRounds: List<QuizRound>,
)
