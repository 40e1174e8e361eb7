/*
 * Picks each day's five challenge rounds deterministically and updates the completion streak.
 */
package art.dinkel.einfachewoerter

object DailyChallenge {
    private const val ROUNDS_PER_CHALLENGE = 5

    fun indexesFor(epochDay: Long, poolSize: Int): List<Int> {
        // Five distinct indexes are needed; with a smaller pool the loop would never end.
        require(poolSize >= ROUNDS_PER_CHALLENGE)
        // Linear congruential generator seeded from the day, so every day yields the same selection
        var state = epochDay xor (epochDay shl 13) xor -0x61c8864680b583ebL
        val selected = linkedSetOf<Int>()
        while (selected.size < ROUNDS_PER_CHALLENGE) {
            state = state * 6364136223846793005L + 1442695040888963407L
            // ushr 1 clears the sign bit, keeping the index in 0 until poolSize; the set absorbs
            // repeats.
            selected += ((state ushr 1) % poolSize).toInt()
        }
        return selected.toList()
    }

    fun updateProgress(
        previous: DailyChallengeProgress,
        completedEpochDay: Long,
    ): DailyChallengeProgress {
        if (previous.lastCompletedEpochDay == completedEpochDay) return previous
        // Last done day 100, streak 3, now 101 gives 4; any gap restarts at 1.
        val currentStreak = if (previous.lastCompletedEpochDay == completedEpochDay - 1) {
            previous.currentStreak + 1
        } else {
            1
        }
        return DailyChallengeProgress(
            lastCompletedEpochDay = completedEpochDay,
            currentStreak = currentStreak,
            bestStreak = maxOf(previous.bestStreak, currentStreak),
        )
    }
}
