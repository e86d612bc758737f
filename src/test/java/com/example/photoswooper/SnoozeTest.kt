/*
 * Checks the snooze flow on the swipe screen. A tap shows the actions row and the info. Confirming
 * a snooze with a number of days stores a SNOOZE status with an end time and leaves the item out
 * of the next stack. Cancelling, or typing a value that is not a number, stores nothing. Both
 * private helpers work only after launch(): one opens the dialog with the same tap, and the other
 * reads an item's stored row by its title.
 */
package com.example.photoswooper

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.example.photoswooper.data.models.MediaStatus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SnoozeTest : AppTest() {
    /**
     * Types the days into the single node that accepts text input, which is the dialog's field;
     * the test fails if there are none or several.
     */
    private fun openSnoozeDialog(days: String) {
        composeRule.onRoot().performTouchInput { click() }
        waitFor { uiState.showInfoAndFloatingActionsRow }
        click("Snooze")
        composeRule.onNode(hasSetTextAction()).performTextInput(days)
    }

    /**
     * Looks the item up by title in the current stack, then reads its row by id and file hash; it
     * gives null when nothing was stored and throws if no item has that title.
     */
    private fun stored(name: String) = runBlocking {
        val media = uiState.mediaItems.first { it.title == name }
        viewModel.mediaStatusDao.find(media.id, media.fileHash)
    }

    @Test
    fun tapShowsTheActionsRowAndTheInfo() {
        photo("first", daysAgo = 1)
        launch()
        composeRule.onRoot().performTouchInput { click() }
        waitFor { uiState.showInfoAndFloatingActionsRow }
        click("Info")
        composeRule.onNodeWithText("Resolution: 40×30").assertExists()
        composeRule.onNodeWithText("Album: Camera").assertExists()
    }

    @Test
    fun snoozedItemIsStoredAndLeftOutOfTheNextStack() {
        photo("first", daysAgo = 1)
        photo("second", daysAgo = 2)
        launch()
        openSnoozeDialog("2")
        // Taken just before Confirm so that the stored end time can be bounded from below.
        val before = System.currentTimeMillis()
        click("Confirm")
        waitFor { currentName == "second.png" }
        val snoozed = stored("first.png")!!
        assertEquals(MediaStatus.SNOOZE, snoozed.status)
        val twoDays = 2 * 86_400_000L
        // The end time must be two days (172,800,000 ms) after confirming: no earlier than before
        // + 172,800,000 minus a minute of slack, and no later than now + 172,800,000.
        assertTrue(snoozed.snoozedUntil!! in before + twoDays - 60_000..System.currentTimeMillis() + twoDays)
        // Keeping the last item loads the next stack, which has neither item
        swipe(left = false)
        waitFor { !uiState.fetchingMedia && uiState.mediaItems.isEmpty() }
    }

    @Test
    fun cancelAndANonNumberStoreNothing() {
        photo("first", daysAgo = 1)
        launch()
        openSnoozeDialog("two")
        // A value such as "two" leaves Confirm disabled, so only Cancel can close the dialog.
        composeRule.onNodeWithText("Confirm").assertIsNotEnabled()
        click("Cancel")
        composeRule.onNodeWithText("Snooze photos/videos for:").assertDoesNotExist()
        assertNull(stored("first.png"))
        assertEquals("first.png", currentName)
    }
}
