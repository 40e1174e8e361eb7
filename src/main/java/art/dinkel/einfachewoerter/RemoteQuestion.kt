/*
 * Immutable value pairing a question id with its QuizRound.
 */
package art.dinkel.einfachewoerter

data class RemoteQuestion(
    val id: String,
    val round: QuizRound
)
