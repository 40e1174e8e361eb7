/*
 * Holds one quiz question with its answer options and the index of the correct one.
 */
package art.dinkel.einfachewoerter

data class QuizRound(
    val description: String,
    val options: List<String>,
    val correctIndex: Int,
    val termExplanations: List<TermExplanation> = emptyList(),
) {
    init {
        require(options.size == 3) { "Jede Runde benötigt exakt drei Optionen." }
        // Duplicates fail here: options [a, a, b] shrink to two distinct entries.
        require(options.distinct().size == 3) { "Antwortmöglichkeiten müssen verschieden sein." }
        require(correctIndex in options.indices) { "Korrekte Antwort außerhalb der Optionen." }
    }
}
