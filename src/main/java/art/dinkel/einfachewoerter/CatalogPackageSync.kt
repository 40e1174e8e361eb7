/*
 * Converts quiz rounds to and from stored JSON and builds the key that marks duplicate questions.
 */
package art.dinkel.einfachewoerter

import org.json.JSONArray
import org.json.JSONObject

/**
 * Trims every text; a missing terms array gives no explanations, and terms with a blank term or
 * meaning are skipped.
 */
internal fun JSONObject.toRound(): QuizRound {
    val optionValues = getJSONArray("options")
    return QuizRound(
        description = getString("description").trim(),
        options = List(optionValues.length()) { index ->
            optionValues.getString(index).trim()
        },
        correctIndex = getInt("correctIndex"),
        termExplanations = optJSONArray("terms")?.let { terms ->
            List(terms.length()) { index ->
                val term = terms.getJSONObject(index)
                TermExplanation(
                    term = term.getString("term").trim(),
                    plainMeaning = term.getString("plainMeaning").trim(),
                )
            }.filter { it.term.isNotBlank() && it.plainMeaning.isNotBlank() }
        } ?: emptyList(),
    )
}

/**
 * Always writes a terms array, even when empty, so toRound reads it back unchanged.
 */
internal fun QuizRound.toJson(): JSONObject {
    val termValues = JSONArray()
    termExplanations.forEach { explanation ->
        termValues.put(
            JSONObject()
                .put("term", explanation.term)
                .put("plainMeaning", explanation.plainMeaning),
        )
    }
    return JSONObject()
        .put("description", description)
        .put("options", JSONArray(options))
        .put("correctIndex", correctIndex)
        .put("terms", termValues)
}

/**
 * Case and option order do not count: description " Haus " with options B, a, C gives
 * "haus|a|b|c"; options are not trimmed here.
 */
internal fun QuizRound.questionKey(): String {
    return "${description.trim().lowercase()}|${options.map { it.lowercase() }.sorted().joinToString("|")}"
}
