/*
 * An update covering several releases; addedRounds joins their rounds in list order.
 */
package art.dinkel.einfachewoerter

data class CatalogUpdate(
    val fromVersion: Int,
    val version: Int,
    val releases: List<CatalogRelease>,
) {
    val addedRounds: List<QuizRound>
        get() = releases.flatMap(CatalogRelease::addedRounds)
}
