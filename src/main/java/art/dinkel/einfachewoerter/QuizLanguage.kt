/*
 * Two quiz languages, each with a code and label, plus toggling.
 */
package art.dinkel.einfachewoerter

enum class QuizLanguage(val code: String, val label: String) {
    GERMAN("de", "DE"),
    ENGLISH("en", "EN");

    fun flip(): QuizLanguage =
        if (this == GERMAN) ENGLISH else GERMAN
}
