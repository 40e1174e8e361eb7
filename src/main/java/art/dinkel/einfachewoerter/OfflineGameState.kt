package art.dinkel.einfachewoerter

/**
 * Everything needed to resume an offline game exactly where it was; OfflineGameStore checks it on
 * restore.
 */
data class OfflineGameState(
    val language: QuizLanguage,
    val level: QuizLevel,
    val rounds: List<QuizRound>,
    val session: QuizSessionState,
    val selectedIndex: Int,
    val facilitatorMode: Boolean,
    val dailyMode: Boolean,
    val explanationDepth: Int,
)
