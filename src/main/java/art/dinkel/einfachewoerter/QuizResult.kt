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
}
