/*
 * Pairs a version number with the quiz rounds it supplies.
 */
package art.dinkel.einfachewoerter

data class RemoteCatalog(
    val version: Int,
    val rounds: List<QuizRound>,
)
