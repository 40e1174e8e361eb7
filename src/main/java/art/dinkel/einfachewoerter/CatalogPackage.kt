/*
 * Construction requires version ≥ 1 and each round to have three options, with correctIndex 0..2.
 */
package art.dinkel.einfachewoerter

data class CatalogPackage(
    val version: Int,
    val rounds: List<QuizRound>,
) {
    init {
        require(version >= 1)
        require(rounds.all { it.options.size == 3 && it.correctIndex in 0..2 })
    }
}
