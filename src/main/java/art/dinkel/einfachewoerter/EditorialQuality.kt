/*
 * Checks a list of quiz rounds against editorial rules and returns one German message for each
 * rule that is broken. An empty list means the rounds pass. audit runs catalog-wide checks: size,
 * uniqueness of descriptions and answers, and the balance of answer positions. It also runs
 * per-round checks: options, length, forbidden phrases, answer leaks and glossary entries.
 * requireApproved turns any messages into a failed check. leaks looks up answerLeakFragments by
 * the exact answer text, and editorialGlossaryFor filters a fixed glossary by the terms that
 * appear in a description.
 */
package art.dinkel.einfachewoerter

/** Audit für redaktionelle, nicht bloß technische Vollständigkeit. */
object EditorialQuality {
    /**
     * Each phrase is matched case-insensitively as a substring anywhere in a description.
     */
    private val forbiddenMetaText = listOf(
        "damit scheiden",
        "richtige antwort",
        "wähle den begriff",
        "aus funktionaler perspektive",
        "entscheidende merkmal",
        "klar abgegrenzte eigene verwendung"
    )

    fun audit(rounds: List<QuizRound>): List<String> {
        val messages = mutableListOf<String>()
        if (rounds.size != QuizCatalog.OFFLINE_QUESTION_COUNT) messages += "Kataloggrö\u00dfe ist nicht 300."

        // Texts are trimmed and lowercased first, so "Tür " and "tür" count as duplicates. Any
        // number of duplicates adds this message only once.
        val descriptions = rounds.map { it.description.trim().lowercase() }
        if (descriptions.distinct().size != rounds.size) messages += "Beschreibungen sind nicht eindeutig."
        // correctIndex must lie within options, or this line throws instead of reporting.
        val answers = rounds.map { it.options[it.correctIndex].trim().lowercase() }
        if (answers.distinct().size != rounds.size) messages += "L\u00f6sungsbegriffe sind nicht eindeutig."

        rounds.forEachIndexed { index, round ->
            val number = index + 1
            val answer = round.options[round.correctIndex]
            // Options that differ only in case or surrounding spaces count as the same option.
            if (round.options.size != 3 ||
                round.options.map { it.trim().lowercase() }.distinct().size != 3
            ) messages += "Frage $number hat nicht genau drei verschiedene Optionen."

            // Words are runs of non-whitespace, so a blank description counts 0 and "Ein Ding zum
            // Schreiben" counts 4, which fails.
            if (round.description.wordCount() < 5) {
                messages += "Frage $number ist zu informationsarm."
            }
            if (forbiddenMetaText.any { round.description.contains(it, true) }) {
                messages += "Frage $number enthält redaktionellen Meta-Text."
            }
            if (round.description.leaks(answer)) {
                messages += "Frage $number leakt den Lösungsbegriff."
            }
            // An entry is invalid if its term or meaning is blank, or if its term does not occur
            // in the description, ignoring case.
            if (round.termExplanations.any {
                    it.term.isBlank() || it.plainMeaning.isBlank() ||
                        !round.description.contains(it.term, true)
                }) {
                messages += "Frage $number besitzt ein ungültiges Glossar."
            }
        }

        // Counts how many rounds have their answer at position 0, 1 and 2. Rounds with any other
        // correctIndex are counted nowhere. For example, 101/100/99 gives a spread of 2 and fails,
        // while 100/100/100 passes.
        val counts = (0..2).map { position -> rounds.count { it.correctIndex == position } }
        if (counts.max() - counts.min() > 1) {
            messages += "Korrekte Antworten sind nicht positionsbalanciert: $counts"
        }

        return messages
    }

    fun requireApproved(rounds: List<QuizRound>) {
        // The message lambda runs only when the check fails, so audit is executed a second time
        // just to build the error text.
        check(audit(rounds).isEmpty()) { audit(rounds).joinToString("\n") }
    }

    private fun String.wordCount(): Int = trim().split(Regex("\\s+")).count { it.isNotBlank() }

    private fun String.leaks(answer: String): Boolean {
        // The lookup uses the answer exactly as written. Answers without an entry are checked only
        // as a whole.
        val sourceFragments = answerLeakFragments[answer].orEmpty()
        return (listOf(answer) + sourceFragments).any {
            // The lookarounds allow no letter directly before or after a match. "Brille" matches
            // in "eine Brille," but not in "Brillen", and a digit next to a match does not block
            // it.
            Regex(
                "(?<![\\p{L}])${Regex.escape(it)}(?![\\p{L}])",
                RegexOption.IGNORE_CASE
            ).containsMatchIn(this)
        }
    }
}

// Wortbestandteile zusammengesetzter Lösungsbegriffe, die in einer Beschreibung
// ebenfalls als Leck zählen.
private val answerLeakFragments = mapOf(
    "Sonnenbrille" to listOf("Sonnen", "Brille"),
    "Wasserkocher" to listOf("Wasser", "Kocher"),
    "Zahnbürste" to listOf("Zahn", "Bürste"),
    "Toilettenpapier" to listOf("Toilett", "Papier"),
    "Straßenbahn" to listOf("Straßen", "Bahn"),
    "Mülltonne" to listOf("Müll", "Tonne"),
    "Schuhcreme" to listOf("Schuh", "Creme")
)

/**
 * These entries are returned by editorialGlossaryFor.
 */
private val editorialGlossary = listOf(
    TermExplanation("Graphit", "ein weiches, dunkles Material zum Schreiben"),
    TermExplanation("Tensid", "ein Stoff, der Fett und Schmutz mit Wasser lösbar macht"),
    TermExplanation("Kondensation", "wenn Wasserdampf zu kleinen Tropfen wird"),
    TermExplanation("Kernfusion", "wenn sehr kleine Teilchen im Inneren eines Sterns Energie freisetzen"),
    TermExplanation("gravitativ", "durch die Anziehungskraft von Himmelskörpern"),
    TermExplanation("Kiemen", "Organe, mit denen Fische Sauerstoff aus Wasser aufnehmen"),
    TermExplanation("Paarhuftier", "ein Tier mit gespaltenen Hufen wie ein Schaf oder eine Kuh"),
    TermExplanation("Amphibium", "ein Tier, das einen Teil seines Lebens im Wasser und einen an Land verbringt"),
    TermExplanation("Reptil", "ein Wirbeltier mit schuppiger Haut wie eine Eidechse"),
    TermExplanation("Photosynthese", "der Vorgang, bei dem Pflanzen mit Licht Nährstoffe herstellen"),
    TermExplanation("Aerosol", "sehr kleine Tropfen oder Teilchen, die in der Luft schweben"),
    TermExplanation("optische", "das Sehen oder Licht betreffend"),
    TermExplanation("elektromagnetische", "mit Energie, die sich wie Licht durch den Raum bewegt"),
    TermExplanation("Emulsion", "eine Mischung aus zwei Flüssigkeiten, die sich normalerweise nicht verbinden"),
    TermExplanation("Natriumchlorid", "der chemische Name für gewöhnliches Speisesalz"),
    TermExplanation("Pektin", "ein pflanzlicher Stoff, der Fruchtaufstrich fest werden lässt"),
    TermExplanation("Unterdruck", "ein Bereich mit weniger Luftdruck, der Luft ansaugt"),
    TermExplanation("Trommel", "ein drehbarer Behälter im Inneren einer Waschmaschine oder eines Trockners"),
    TermExplanation("kartografisch", "als Darstellung eines Ortes oder Gebiets auf einer Karte"),
    TermExplanation("Drehmoment", "die Drehkraft eines Werkzeugs"),
    TermExplanation("Libellen", "kleine Röhrchen mit Luftblase in einer Wasserwaage"),
    TermExplanation("Extremität", "Arm oder Bein"),
    TermExplanation("neuronale", "Nerven und ihre Signale betreffend"),
    TermExplanation("Lungenbläschen", "sehr kleine Luftsäcke in der Lunge"),
    TermExplanation("Kalenderisch", "nach der Einteilung von Tagen und Monaten")
)

/** Liefert die Glossareinträge, deren Begriff in der Beschreibung vorkommt. */
fun editorialGlossaryFor(description: String): List<TermExplanation> = editorialGlossary.filter {
    // This is a plain substring test, so "optische" also matches inside "elektrooptische". Results
    // keep the order of the glossary list.
    description.contains(it.term, ignoreCase = true)
}
