package art.dinkel.einfachewoerter

import java.util.Locale

fun TermExplanation.definitionForDisplay() = plainMeaning

/**
 * Strips a leading English lead-in, then a German one, and uppercases the first character. For
 * example, "a technical description of an everyday object: spoon" becomes "Spoon".
 */
fun QuizRound.descriptionForDisplay(): String {
    val withoutEnglishLead = description
        .trim()
        .replacePrefixPattern(englishPrefixRegex)
    // If stripping leaves nothing, the trimmed original description is used instead.
    val cleaned = withoutEnglishLead
        .replacePrefixPattern(germanPrefixRegex)
        .trim()
        .ifBlank { description.trim() }
    return cleaned.replaceFirstChar { character ->
        character.uppercase(Locale.ROOT)
    }
}

/**
 * Only the correct option is marked, and only once something has been selected. With selectedIndex
 * 1 and correctIndex 2, option 2 gives true and option 1 gives false. A negative selectedIndex
 * gives false for every option.
 */
fun isCorrectOptionRevealed(
    selectedIndex: Int,
    optionIndex: Int,
    correctIndex: Int,
): Boolean = selectedIndex >= 0 && optionIndex == correctIndex

/**
 * Lowercases with Locale.ROOT and sorts the options, so rounds that differ only in case or option
 * order get the same key. For example, options ["B", "a"] give "a|b".
 */
private fun uniqueQuestionKey(round: QuizRound): String =
    round.description.trim().lowercase(Locale.ROOT) + "|" +
        round.options.map { it.lowercase(Locale.ROOT) }.sorted().joinToString("|")

/**
 * `options[correctIndex]` throws if the index is out of range. An answer with no entry in
 * technicalDefinitions throws IllegalArgumentException. The definition becomes the description,
 * and the term explanations are derived from it.
 */
internal fun editorialRound(options: List<String>, correctIndex: Int): QuizRound {
    val answer = options[correctIndex]
    val scientificDescription = technicalDefinitions[answer]
        ?: throw IllegalArgumentException("Für die korrekte Offline-Antwort fehlt eine eigenständige Fachdefinition: $answer")
    return QuizRound(
        description = scientificDescription,
        options = options,
        correctIndex = correctIndex,
        termExplanations = editorialGlossaryFor(scientificDescription)
    )
}

/**
 * Only the description changes; the options and correctIndex are kept in the copy.
 */
fun QuizRound.forLevel(level: QuizLevel, language: QuizLanguage): QuizRound =
    copy(description = scientificObfuscation(description, language, level))

/**
 * Any language other than GERMAN uses the English lists. Matches need word boundaries, so "Wasser"
 * is replaced in "das Wasser" but not in "Wasserkocher". Replacements keep their own casing
 * whatever the casing of the match.
 */
fun scientificObfuscation(
    source: String,
    language: QuizLanguage,
    level: QuizLevel,
): String {
    // Pairs are applied in list order, each one to the output of the one before. "nimmt Wasser"
    // comes before "nimmt", so the longer phrase is replaced first. Replacement text is also
    // matched again: "Flüssigkeit" from the standard list is later replaced by "mobile Phase" on
    // NEXT_LEVEL.
    val standard = if (language == QuizLanguage.GERMAN) listOf(
        "wird" to "erfolgt",
        "entsteht" to "resultiert",
        "besteht aus" to "setzt sich zusammen aus",
        "nimmt Wasser" to "absorbiert Flüssigkeit",
        "nimmt" to "assimiliert",
        "schützt" to "schirmt ab",
        "bewegt" to "verlagert",
        "klein" to "kompaktdimensioniert",
        "groß" to "voluminös",
        "fest" to "strukturell verfestigt",
        "weich" to "nachgiebig",
        "Luft" to "gasförmiges Umgebungsmedium",
        "Wasser" to "H₂O-haltiges Medium",
        "Licht" to "sichtbare elektromagnetische Strahlung",
        "Wärme" to "thermische Energie",
        "Druck" to "mechanische Belastung",
        "reinigt" to "dekontaminiert",
        "öffnet" to "entriegelt",
        "schließt" to "verriegelt",
        "zieht" to "extrahiert",
        "fällt" to "sedimentiert",
    ) else listOf(
        "made from" to "constituted from",
        "made with" to "assembled with",
        "food spoilage" to "microbial and enzymatic degradation",
        "lowering temperature" to "maintaining a reduced thermal regime",
        "light" to "visible electromagnetic radiation",
        "water" to "an aqueous medium",
        "warmth" to "thermal energy",
        "air" to "the surrounding gaseous medium",
        "cleaning" to "mechanical decontamination",
        "moving" to "displacing",
        "small" to "compact-scale",
        "large" to "high-volume",
        "holding" to "retaining",
        "rain" to "atmospheric precipitation",
        "sound" to "acoustic signalling",
    )

    // This list is used only when the level is NEXT_LEVEL.
    val nextLevel = if (language == QuizLanguage.GERMAN) listOf(
        "Pflanze" to "photosynthetisch aktiver Organismus",
        "Tier" to "mobilitätsfähiger Organismus",
        "Körper" to "biologische Einheit",
        "Haut" to "kutane Grenzschicht",
        "Zähne" to "orale Hartstrukturen",
        "Flüssigkeit" to "mobile Phase",
        "Gefäß" to "Hohlkörper",
        "Behälter" to "Aufnahmevolumen",
        "Gerät" to "funktionsgebundene Apparatur",
        "Werkzeug" to "manuelles Interventionsinstrument",
        "Strom" to "elektrische Ladungsbewegung",
        "Schmutz" to "partikuläre Kontamination",
        "Speise" to "Nahrungsmatrix",
        "Frucht" to "pflanzliches Reproduktionsorgan",
        "Vogel" to "gefiederter Endotherm",
        "Säugetier" to "laktierender Vertebrat",
        "Wolken" to "kondensierten Atmosphärenaggregaten",
        "Ansammlung" to "disperse Akkumulation",
        "Teilchen" to "partikuläre Einheiten",
        "Partikel" to "Mikrofraktionen",
        "Fasern" to "textile Filamente",
        "Hautschuppen" to "desquamative Epithelfragmente",
        "Mineralien" to "anorganische Mikrokörper",
        "Ablagerungen" to "sedimentäre Rückstände",
        "Flächen" to "Grenzflächen",
        "gemischt" to "heterogen zusammengesetzt",
        "sammelt" to "akkumuliert",
        "hält" to "retiniert",
        "macht" to "induziert",
        "zeigt" to "manifestiert",
        "hat" to "weist auf",
        "dient" to "fungiert als",
        "zum" to "zwecks",
        "bei" to "unter",
    ) else listOf(
        "plant" to "photosynthetically active organism",
        "animal" to "motile organism",
        "body" to "biological unit",
        "container" to "retention volume",
        "device" to "purpose-bound apparatus",
        "tool" to "manual intervention instrument",
        "electric" to "electrically energised",
        "food" to "nutrient matrix",
        "fruit" to "reproductive botanical structure",
        "bird" to "feathered endotherm",
        "mammal" to "lactating vertebrate",
        "cloud" to "condensed atmospheric aggregate",
        "collection" to "dispersed accumulation",
        "particles" to "micro-fractions",
        "fibres" to "textile filaments",
        "fibers" to "textile filaments",
        "surface" to "material boundary",
        "holds" to "retains",
        "collects" to "accumulates",
        "used" to "deployed",
        "for" to "for the purpose of",
    )

    val standardOutput = applyReplacements(source, standard)
    // Example in English: "used for cleaning" becomes "used for mechanical decontamination" on
    // STANDARD. On NEXT_LEVEL it becomes "deployed for the purpose of mechanical decontamination".
    val result = if (level == QuizLevel.NEXT_LEVEL) {
        applyReplacements(standardOutput, nextLevel)
    } else {
        standardOutput
    }
    // A replacement can start in lowercase. "water tank", for example, becomes "an aqueous medium
    // tank", and this line turns it into "An aqueous medium tank".
    return result.replaceFirstChar { it.uppercase(Locale.ROOT) }
}

/**
 * Everything after "of" is optional, so "A technical description of: x" also matches. The pattern
 * is anchored at the start and ignores case.
 */
private val englishPrefixRegex = Regex(
    pattern = "(?i)^a\\s+technical\\s+description\\s+of\\s+(?:a|an|the|this)?\\s*(?:very\\s+)?(?:ordinary|everyday)?\\s*(?:thing|object|item)?\\s*:\\s*",
)

/**
 * The German pattern requires an article and one of the two adjectives, while the noun is
 * optional. For example, "Eine technische Beschreibung eines alltäglichen Gegenstands: Löffel"
 * leaves "Löffel".
 */
private val germanPrefixRegex = Regex(
    pattern = "(?i)^eine\\s+technische\\s+beschreibung\\s+(?:eines|einer|von)\\s+(?:ganz\\s+)?(?:alltäglichen|gewöhnlichen)\\s+(?:dinges|gegenstands)?\\s*:\\s*",
)

/**
 * Both patterns are anchored with ^, so at most the leading match is removed.
 */
private fun String.replacePrefixPattern(pattern: Regex): String = replace(pattern, "")

// Replaces whole words case-insensitively, one pair after another.
private fun applyReplacements(text: String, replacements: List<Pair<String, String>>): String =
    replacements.fold(text) { current, (plain, technical) ->
        current.replace(
            Regex("(?i)\\b${Regex.escape(plain)}\\b"),
            technical,
        )
    }
