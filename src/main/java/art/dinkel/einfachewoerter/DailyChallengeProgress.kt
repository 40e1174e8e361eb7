package art.dinkel.einfachewoerter

import java.time.LocalDate

data class DailyChallengeProgress(
    val lastCompletedEpochDay: Long = Long.MIN_VALUE,
    val currentStreak: Int = 0,
    val bestStreak: Int = 0,
) {
    fun isCompleted(epochDay: Long): Boolean = lastCompletedEpochDay == epochDay

    /** Label of the button that starts today's trial, telling whether today is still open. */
    fun buttonLabel(language: QuizLanguage, today: Long = LocalDate.now().toEpochDay()): String = when {
        isCompleted(today) -> if (language == QuizLanguage.GERMAN) "Tagesprobe für heute geschafft" else "Today's trial is done"
        else -> if (language == QuizLanguage.GERMAN) "Tagesprobe starten" else "Start today's trial"
    }
}
