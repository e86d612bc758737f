/*
 * Checks the tutorial. Started from step 0, its left swipe marks the item DELETE on screen but
 * stores no row. Skipping to one past the last step leaves tutorial mode and loads the normal
 * stack, which leaves out items that already have a stored decision. tutorialIndex reads the
 * stored step again on every access, so waitFor can poll it.
 */
package com.example.photoswooper

import androidx.compose.ui.test.onNodeWithText
import com.example.photoswooper.data.IntPreference
import com.example.photoswooper.data.MAX_TUTORIAL_INDEX
import com.example.photoswooper.data.models.MediaStatus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TutorialTest : AppTest() {
    private val tutorialIndex get() = runBlocking { settings.getIntSettingValue(IntPreference.TUTORIAL_INDEX.setting).first() }

    private fun startTutorial() {
        // Step 0 brings up the choice to start or skip the tutorial.
        launch(tutorialIndex = 0)
        composeRule.onNodeWithText("Skip tutorial").assertExists()
        click("Start tutorial")
        waitFor { uiState.tutorialMode && !uiState.fetchingMedia }
        composeRule.onNodeWithText("Swipe left to delete").assertExists()
    }

    @Test
    fun aLeftSwipeMovesTheTutorialOnAndStoresNothing() {
        photo("first", daysAgo = 1)
        photo("second", daysAgo = 2)
        startTutorial()
        swipe(left = true)
        // The left swipe moves the stored step on to 2.
        waitFor { tutorialIndex == 2 }
        click("Swipe right to keep")
        val first = uiState.mediaItems[0]
        assertEquals(MediaStatus.DELETE, first.status)
        // Only the on-screen status changes; the database has no row for the item.
        assertNull(runBlocking { viewModel.mediaStatusDao.find(first.id, first.fileHash) })
    }

    @Test
    fun skippingPastTheLastStepLoadsTheNormalStack() {
        photo("first", daysAgo = 1)
        photo("second", daysAgo = 2)
        startTutorial()
        // A decision from before the tutorial: the tutorial's stack shows the item, the normal one not
        val first = uiState.mediaItems[0]
        inBackground { viewModel.mediaStatusDao.update(first.copy(status = MediaStatus.KEEP).getMediaStatusEntity(true)) }
        // Each Skip raises the stored step by one, from 2 up to MAX_TUTORIAL_INDEX + 1, and the
        // value past the last step ends the tutorial.
        for (index in 2..MAX_TUTORIAL_INDEX + 1) {
            click("Skip")
            waitFor { tutorialIndex == index }
        }
        waitFor { !uiState.tutorialMode && !uiState.fetchingMedia }
        // first.png is missing because of its stored KEEP.
        assertEquals(listOf("second.png"), uiState.mediaItems.map { it.title })
        composeRule.onNodeWithText("Swipe actions are temporary for the tutorial").assertDoesNotExist()
    }
}
