/*
 * Checks the statistics tab. Swipe decisions are counted, with the bytes of the deleted files. A
 * decision made on a Sunday lands in the right week under either first-weekday setting. Turning
 * statistics off stores no size and hides the tab. openStats opens the sheet and waits for the
 * counts, and sundayDecisionWeek stores one DELETE row dated on the latest Sunday, then pages back
 * until that week shows it.
 */
package com.example.photoswooper

import android.text.format.Formatter
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import com.example.photoswooper.data.BooleanPreference
import com.example.photoswooper.data.database.MediaEntity
import com.example.photoswooper.data.models.MediaStatus
import com.example.photoswooper.data.models.MediaType
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class StatsTest : AppTest() {
    private fun openStats() {
        expandSheet()
        click("Statistics")
        // Waiting for the "Deleted:" text makes later assertions run against the loaded tab, not
        // one that is still empty.
        waitFor { composeRule.onAllNodesWithText("Deleted:", substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun todaysDecisionsAreCountedWithTheSpaceFreed() {
        val first = photo("first", daysAgo = 1)
        val second = photo("second", daysAgo = 2, width = 400)
        photo("third", daysAgo = 3)
        launch()
        swipe(left = true)
        swipe(left = true)
        swipe(left = false)
        openStats()
        composeRule.onNodeWithText("Deleted: 2").assertExists()
        composeRule.onNodeWithText("Kept: 1").assertExists()
        // Space freed is the byte lengths of the two deleted files summed and shown in Android's
        // short size format; the kept third photo adds nothing.
        val freed = Formatter.formatShortFileSize(context, first.length() + second.length())
        composeRule.onNodeWithText("Space freed: $freed").assertExists()
    }

    /** A decision on a Sunday ends a week that starts on Monday, and starts one that starts on Sunday. */
    private fun sundayDecisionWeek(startWeekOnMonday: Boolean): String {
        photo("first", daysAgo = 1)
        // Written before launch, so the statistics tab reads the chosen first weekday from the
        // start.
        runBlocking { settings.setBooleanSettingValue(startWeekOnMonday, BooleanPreference.START_WEEK_ON_MONDAY.setting) }
        launch()
        // Noon of today, or of the latest past Sunday; from a Wednesday the loop steps back three
        // days. Noon keeps the time well away from both day boundaries.
        val sunday = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 12)
            while (get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) add(Calendar.DAY_OF_MONTH, -1)
        }.timeInMillis
        inBackground {
            // A DELETE row for a file outside the stack, dated on that Sunday, so exactly one week
            // counts one deletion.
            viewModel.mediaStatusDao.update(MediaEntity("hash", 99, MediaStatus.DELETE, MediaType.PHOTO, 10, sunday))
        }
        openStats()
        // Depending on the first weekday, the Sunday is in the current week or the one before, so
        // at most two steps back are tried, stopping once "Deleted: 1" shows.
        repeat(2) {
            if (composeRule.onAllNodesWithText("Deleted: 1").fetchSemanticsNodes().isEmpty()) click("Previous")
        }
        composeRule.onNodeWithText("Deleted: 1").assertExists()
        // Returned in the medium date format that the callers look for in the week's range label.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(sunday))
    }

    @Test
    fun aSundayEndsAWeekThatStartsOnMonday() {
        val sunday = sundayDecisionWeek(startWeekOnMonday = true)
        // With Monday as the first day, the Sunday is the range's end, after the dash.
        composeRule.onNodeWithText(" – $sunday", substring = true).assertExists()
    }

    @Test
    fun aSundayStartsAWeekThatStartsOnSunday() {
        val sunday = sundayDecisionWeek(startWeekOnMonday = false)
        // With Sunday as the first day, the Sunday opens the range, before the dash.
        composeRule.onNodeWithText("$sunday – ", substring = true).assertExists()
    }

    @Test
    fun withStatisticsOffNoSizeIsStoredAndTheTabIsGone() {
        photo("first", daysAgo = 1)
        photo("second", daysAgo = 2)
        runBlocking { settings.setBooleanSettingValue(false, BooleanPreference.STATISTICS_ENABLED.setting) }
        launch()
        swipe(left = true)
        val first = uiState.mediaItems[0]
        val stored = runBlocking { viewModel.mediaStatusDao.find(first.id, first.fileHash)!! }
        assertEquals(0L, stored.size)
        composeRule.onNodeWithText("Statistics").assertDoesNotExist()
    }
}
