package art.dinkel.einfachewoerter

data class QuizResult(
    val correct: Int,
    val total: Int,
) {
    val label: String
        get() = when {
            // The equality check comes first, so a perfect score of fewer than 4 still counts as
            // flawless, and a result of 0 of 0 also gives this label.
            correct == total -> "Makellos. Dein Alltagswortschatz hat Laborqualität."
            // The thresholds are absolute counts and do not depend on total.
            correct >= 4 -> "Sehr stark – die Wissenschaft konnte dich nicht verwirren."
            correct >= 2 -> "Solide. Manche Begriffe waren akademisch gut getarnt."
            else -> "Die Beschreibungen waren heute stärker als die Dinge selbst."
        }

    /** Twenty points for each right answer, so a flawless game of five gives 100. */
    val points: Int
        get() = correct * 20

    fun level(language: QuizLanguage): String =
        if (language == QuizLanguage.GERMAN) "$correct von $total richtig" else "$correct of $total correct"

    /** The German label, or its English counterpart with the same thresholds. */
    fun title(language: QuizLanguage): String = if (language == QuizLanguage.GERMAN) label else when {
        correct == total -> "Flawless. Your everyday vocabulary is lab grade."
        correct >= 4 -> "Very strong – science could not confuse you."
        correct >= 2 -> "Solid. Some terms were well disguised in academic dress."
        else -> "Today the descriptions were stronger than the things themselves."
    }
}
