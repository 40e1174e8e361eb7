package art.dinkel.einfachewoerter

/**
 * Technical definitions, built from the editorial core definitions of all parts
 * (later parts override earlier keys), each elaborated into a fuller explanation.
 */
private val editorialCoreDefinitions: Map<String, String> = buildMap {
    // Later parts override earlier keys, so putAll order decides duplicates.
    putAll(technicalDefinitionsPart1)
    putAll(technicalDefinitionsPart2)
    putAll(technicalDefinitionsPart3)
}


/**
 * Each value is the core definition passed through elaborateDefinition with its term.
 */
val technicalDefinitions: Map<String, String> = editorialCoreDefinitions
    .mapValues { (term, baseline) -> elaborateDefinition(term, baseline) }

/**
 * Turns a core definition into the explanation a round shows: one complete sentence with folded
 * white space, a capital first letter and a closing full stop. The term itself is never added, so
 * the explanation cannot name its answer.
 */
private fun elaborateDefinition(term: String, baseline: String): String {
    val sentence = baseline.trim().replace(Regex("\\s+"), " ").replaceFirstChar { it.uppercaseChar() }
    require(sentence.isNotEmpty()) { "Für $term fehlt eine Fachdefinition." }
    return if (sentence.last() in ".!?") sentence else "$sentence."
}
