/*
 * Two difficulty levels; NEXT_LEVEL adds a second replacement pass.
 */
package art.dinkel.einfachewoerter

enum class QuizLevel(val label: String) {
    STANDARD("Standard"),
    NEXT_LEVEL("Next Level"),
}
