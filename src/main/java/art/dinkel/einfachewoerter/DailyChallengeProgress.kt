package art.dinkel.einfachewoerter

data class DailyChallengeProgress(
    val lastCompletedEpochDay: Long = Long.MIN_VALUE,
    val currentStreak: Int = 0,
    val bestStreak: Int = 0,
) {
    fun isCompleted(epochDay: Long): Boolean = lastCompletedEpochDay == epochDay
}
