/*
 * Drives one game through its rounds, tracking the current position, the score and whether the
 * current round has been answered. Calls must alternate: answer once, then advance, until the last
 * round is answered and result becomes available. snapshot and the restoring constructor let
 * progress be saved and resumed.
 */
package art.dinkel.einfachewoerter

class QuizSession(
    private val rounds: List<QuizRound>,
    restoredState: QuizSessionState = QuizSessionState(),
) {
    private var position = 0
    private var score = 0
    private var answered = false

    init {
        require(rounds.size == QuizCatalog.QUESTIONS_PER_GAME) { "Eine Partie umfasst genau fünf Runden." }
        require(restoredState.position in rounds.indices) { "Ungültige gespeicherte Rundenposition." }
        require(restoredState.score in 0..rounds.size) { "Ungültiger gespeicherter Punktestand." }
        // A restored score may not exceed the rounds answered so far; for example, position 2 with
        // answered true allows a score of at most 3.
        require(restoredState.score <= restoredState.position + if (restoredState.answered) 1 else 0) {
            "Punktestand kann nicht höher als beantwortete Runden sein."
        }

        position = restoredState.position
        score = restoredState.score
        answered = restoredState.answered
    }

    val currentRound: QuizRound get() = rounds[position]
    val roundNumber: Int get() = position + 1
    /**
     * Answering the last round ends the game; advance then returns false and leaves the position
     * unchanged.
     */
    val isFinished: Boolean get() = answered && position == rounds.lastIndex

    fun snapshot(): QuizSessionState {
        return QuizSessionState(position = position, score = score, answered = answered)
    }

    fun answer(index: Int): Boolean {
        check(!answered) { "Diese Runde wurde bereits beantwortet." }
        answered = true
        val isCorrect = index == currentRound.correctIndex
        if (isCorrect) {
            score++
        }
        return isCorrect
    }

    fun advance(): Boolean {
        check(answered) { "Zuerst eine Antwort wählen." }
        if (position == rounds.lastIndex) {
            return false
        }
        position++
        answered = false
        return true
    }

    fun result(): QuizResult {
        check(isFinished) { "Das Quiz ist noch nicht beendet." }
        return QuizResult(correct = score, total = rounds.size)
    }
}
