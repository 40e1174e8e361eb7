/*
 * Plain saved progress of a QuizSession, checked when a session restores it.
 */
package art.dinkel.einfachewoerter

data class QuizSessionState(
    val position: Int = 0,
    val score: Int = 0,
    val answered: Boolean = false,
)
