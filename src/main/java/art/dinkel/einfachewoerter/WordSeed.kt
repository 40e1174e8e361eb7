/*
 * Bundles a word with its alternatives list and a core string.
 */
package art.dinkel.einfachewoerter

/**
 * Equality and hashing compare all three fields, including list order.
 */
internal data class WordSeed(
    val word: String,
    val alternatives: List<String>,
    val core: String
)
