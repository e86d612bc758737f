/*
 * Checks the first screen after launch with two photos: the stack is ordered newest first, the
 * newer photo is shown, the review count starts at zero, and neither the end-of-stack message nor
 * the permission request appears.
 */
package com.example.photoswooper

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun startShowsTheNewestPhotoOfTheStack() {
        photo("older", daysAgo = 2)
        photo("newer", daysAgo = 1)
        launch()
        waitFor { uiState.mediaReady }
        assertEquals("newer.png", currentName)
        assertEquals(listOf("newer.png", "older.png"), uiState.mediaItems.map { it.title })
        composeRule.onNodeWithText("Review (0)").assertIsDisplayed()
        composeRule.onNodeWithText("congrats", substring = true).assertDoesNotExist()
        composeRule.onNodeWithText(context.getString(R.string.media_permission_request)).assertDoesNotExist()
    }
}
