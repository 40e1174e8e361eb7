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
