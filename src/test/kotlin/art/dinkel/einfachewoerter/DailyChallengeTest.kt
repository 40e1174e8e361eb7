/*
 * Checks the daily trial both through the running app and through DailyChallenge's two pure
 * functions. One function picks the pool indexes for a day, and the other updates the streak
 * values when a day is finished. The UI tests start the trial, compare the saved game with the
 * expected rounds and read the streak straight from the app's preferences.
 */
package art.dinkel.einfachewoerter

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DailyChallengeTest : AppHost() {
    @Test
    fun todaysTrialPlaysTheDaysRoundsAndStoresTheStreak() {
        val today = LocalDate.now().toEpochDay()
        launch()
        tap("Tagesprobe starten")
        show("TAGESPROBE · RUNDE 1 VON 5")
        val pool = QuizCatalog.offlineRounds
        // The trial must use the day's indexes into the offline pool, in exactly that order, with
        // each round converted by forLevel to the next level in German.
        val expected = DailyChallenge.indexesFor(today, pool.size).map { pool[it].forLevel(QuizLevel.NEXT_LEVEL, QuizLanguage.GERMAN) }
        assertEquals(expected, savedGame().rounds)
        playToTheResult()
        show("Heute geschafft. Die Daily-Challenge ist für heute abgeschlossen.")
        show("1 Tage in Folge · Bestwert: 1")
        val preferences = preferences()
        assertEquals(today, preferences.getLong("daily_completed_epoch_day", 0))
        assertEquals(1, preferences.getInt("daily_current_streak", 0))
        assertEquals(1, preferences.getInt("daily_best_streak", 0))

        // After a new ordinary game starts, the trial button's label changes. Tapping it must then
        // leave that game untouched, so a finished trial cannot be replayed on the same day.
        tap("Erneut spielen")
        val ordinary = savedGame().rounds
        tap("Tagesprobe für heute geschafft")
        show("RUNDE 1 VON 5")
        assertFalse(savedGame().dailyMode)
        assertEquals(ordinary, savedGame().rounds)
    }

    /**
     * Answers all five rounds correctly: the first four end on the next-round button and the last
     * on the result button.
     */
    private fun playToTheResult() {
        for (number in 1..4) {
            answer(number)
            tap("Nächste Arena-Runde")
        }
        answer(5)
        tap("Zum Arena-Ergebnis")
    }

    /**
     * Each way out of the trial (language switch, settings toggle, new match) must end in an
     * ordinary game, and finishing that game must store no completion day.
     */
    @Test
    fun languageGradeAndNewMatchLeaveTheTrialForAnOrdinaryGame() {
        launch()
        tap("Tagesprobe starten")
        // The button shows the current language, so tapping DE switches to English, which gives
        // the English header.
        tap("DE")
        show("ROUND 1 OF 5")
        assertFalse(savedGame().dailyMode)
        tap("EN")
        tap("Tagesprobe starten")
        compose.onNodeWithContentDescription("Einstellungen").performClick()
        // The settings screen must have exactly one toggleable node, since onNode fails otherwise.
        compose.onNode(isToggleable()).performClick()
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        show("RUNDE 1 VON 5")
        assertFalse(savedGame().dailyMode)
        tap("Tagesprobe starten")
        tap("Neues Match")
        show("RUNDE 1 VON 5")
        assertFalse(savedGame().dailyMode)
        playToTheResult()
        // No trial was finished, so the completion day must not even be written.
        assertFalse(preferences().contains("daily_completed_epoch_day"))
    }

    @Test
    fun aFinishedTrialReopensOnItsResultAndStoresNothingAgain() {
        launch()
        tap("Tagesprobe starten")
        playToTheResult()
        val yesterday = LocalDate.now().toEpochDay() - 1
        // Backdating the stored day shows whether reopening the finished trial writes again: a
        // second write would replace yesterday with today.
        preferences().edit().putLong("daily_completed_epoch_day", yesterday).commit()
        scenario!!.recreate()
        show("5 von 5 richtig")
        assertEquals(yesterday, preferences().getLong("daily_completed_epoch_day", 0))
        assertEquals(1, preferences().getInt("daily_current_streak", 0))
    }

    @Test
    fun sameDayGivesTheSameFiveDifferentIndexes() {
        // Day 20000 with a pool of 300 is an arbitrary fixed input; only equality and distinctness
        // are checked.
        val day = 20_000L
        val indexes = DailyChallenge.indexesFor(day, 300)
        assertEquals(indexes, DailyChallenge.indexesFor(day, 300))
        assertEquals(5, indexes.distinct().size)
        assertNotEquals(indexes, DailyChallenge.indexesFor(day + 1, 300))
        // With a pool of exactly five, every index is used once; a pool of four is too small for
        // five distinct picks and throws.
        assertEquals(setOf(0, 1, 2, 3, 4), DailyChallenge.indexesFor(day, 5).toSet())
        assertThrows(IllegalArgumentException::class.java) { DailyChallenge.indexesFor(day, 4) }
    }

    @Test
    fun streakGrowsOnTheNextDayAndRestartsAfterAGap() {
        // On the same day, the very same instance comes back. On the next day, the second and
        // third values both rise. After a gap of four days, the second value resets to 1 while the
        // third keeps its best of 2.
        val first = DailyChallenge.updateProgress(DailyChallengeProgress(), 100)
        assertEquals(DailyChallengeProgress(100, 1, 1), first)
        assertSame(first, DailyChallenge.updateProgress(first, 100))
        val second = DailyChallenge.updateProgress(first, 101)
        assertEquals(DailyChallengeProgress(101, 2, 2), second)
        assertEquals(DailyChallengeProgress(105, 1, 2), DailyChallenge.updateProgress(second, 105))
    }
}
