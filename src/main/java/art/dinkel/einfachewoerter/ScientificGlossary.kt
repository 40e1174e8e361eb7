/*
 * Finds which of a fixed set of German terms occur in a description and returns their plain
 * explanations. Matching is a case-insensitive substring test over every entry, and a fixed
 * fallback keeps the result from ever being empty.
 */
package art.dinkel.einfachewoerter

object ScientificGlossary {
    /**
     * mapOf keeps insertion order, so this order decides which three matches fromDescription
     * keeps.
     */
    private val german: Map<String, String> = mapOf(
        "zellulosebasiert" to "aus Pflanzenfasern hergestellt – wie Papier",
        "Planarflächen" to "flache Seiten oder Flächen",
        "thermisch" to "mit Wärme oder Kälte verbunden",
        "Extremitäten" to "Arme und Beine; hier: Hände",
        "domestiziert" to "vom Menschen als Haustier gehalten",
        "somatisch" to "den Körper betreffend",
        "neuronale Konsolidierung" to "das Gehirn festigt und sortiert Erinnerungen",
        "Silikaten" to "Mineralstoffen, aus denen unter anderem Glas entsteht",
        "Phasenübergangs" to "Wechsel zwischen Zuständen wie flüssig und gasförmig",
        "konvektiver" to "durch strömende Luft oder Flüssigkeit verursacht",
        "lipophiler" to "fettliebend – also besonders an Fett und Öl haftend",
        "atmosphärischer Niederschläge" to "Regen, Schnee oder Hagel aus der Luft"
    )

    /**
     * Returns at most three matches in map order; a description containing both "somatisch" and
     * "thermisch" yields thermisch first, then somatisch.
     */
    fun fromDescription(description: String): List<TermExplanation> = german.entries
        .filter { description.contains(it.key, ignoreCase = true) }
        .take(3)
        .map { TermExplanation(it.key, it.value) }
        .ifEmpty {
            // Reached only when no map key occurs; exactly one explanation is returned, taken from
            // the first branch whose word appears.
            listOf(
                when {
                    description.contains("materialwissenschaftlicher", ignoreCase = true) ->
                        TermExplanation("materialwissenschaftlich", "beschreibt, woraus etwas besteht und wie sich das Material verhält")
                    description.contains("Alltagsontologie", ignoreCase = true) ->
                        TermExplanation("Alltagsontologie", "eine sehr gelehrte Art, über gewöhnliche Dinge zu sprechen")
                    description.contains("Entität", ignoreCase = true) ->
                        TermExplanation("Entität", "ein einzelnes Ding, Wesen oder Konzept")
                    else -> TermExplanation("Arbeitsdefinition", "eine vorläufige, praktische Erklärung")
                }
            )
        }
}
