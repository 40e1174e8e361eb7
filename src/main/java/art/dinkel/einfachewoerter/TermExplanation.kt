/*
 * Holds a term paired with its plain meaning; equality compares both fields.
 */
package art.dinkel.einfachewoerter

data class TermExplanation(
    val term: String,
    val plainMeaning: String
)
