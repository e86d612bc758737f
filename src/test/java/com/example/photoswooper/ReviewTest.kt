/*
 * Robolectric tests of the review tab and of deletion, built on AppTest. Photos are marked by
 * swiping; review items are found by their click label; and opened intents, stored statuses and
 * the reloaded stack are checked. MediaStoreStub confirms the system delete request and serves
 * newly added files.
 */
package com.example.photoswooper

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.example.photoswooper.data.models.MediaStatus
import com.example.photoswooper.stubs.MediaStoreStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ReviewTest : AppTest() {
    /**
     * Matches every node whose click action carries the given label, so review items can be found
     * without text.
     */
    private fun reviewItems(label: String) = composeRule.onAllNodes(
        SemanticsMatcher("click label $label") { it.config.getOrNull(SemanticsActions.OnClick)?.label == label }
    )

    /**
     * Marks both photos for deletion, then opens the review tab through the button that shows the
     * count 2.
     */
    private fun markAndOpenReview() {
        photo("first", daysAgo = 1)
        photo("second", daysAgo = 2)
        launch()
        swipe(left = true)
        swipe(left = true)
        click("Review (2)")
        waitFor { reviewItems("Open in the gallery app").fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun markedItemsShowAndATapOpensTheGalleryApp() {
        markAndOpenReview()
        // The first review item matches stack item 0, and its view intent carries that item's uri.
        reviewItems("Open in the gallery app")[0].performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(uiState.mediaItems[0].uri, intent.data)
    }

    @Test
    fun longPressSelectsAndKeepUnmarks() {
        markAndOpenReview()
        // A long press selects the item rather than opening it, which enables "Keep selected (1)".
        reviewItems("Open in the gallery app")[1].performTouchInput { longClick() }
        click("Keep selected (1)")
        waitFor { uiState.mediaItems[1].status == MediaStatus.KEEP }
        assertEquals(MediaStatus.DELETE, uiState.mediaItems[0].status)
        val second = uiState.mediaItems[1]
        // The new status must also be stored, not only shown.
        assertEquals(MediaStatus.KEEP, runBlocking { viewModel.mediaStatusDao.find(second.id, second.fileHash)?.status })
        waitFor { reviewItems("Open in the gallery app").fetchSemanticsNodes().size == 1 }
    }

    @Test
    fun confirmedDeletionRemovesTheFilesAndReloads() {
        val first = photo("first", daysAgo = 1)
        val second = photo("second", daysAgo = 2)
        photo("third", daysAgo = 3)
        launch()
        swipe(left = true)
        swipe(left = true)
        // Newest first: first and second are deleted and third is kept, so take(2) gives the
        // deleted pair.
        swipe(left = false)
        val deleted = uiState.mediaItems.take(2)
        click("Delete now")
        // Stands in for the user's approval of the system delete dialog.
        MediaStoreStub.confirmDeleteRequest(activity)
        // After the reload the stack is empty, because third is already decided and the other two
        // are gone.
        waitFor { !uiState.fetchingMedia && uiState.mediaItems.isEmpty() }
        assertFalse(first.exists() || second.exists())
        // The decisions stay for the statistics
        deleted.forEach {
            assertEquals(MediaStatus.DELETE, runBlocking { viewModel.mediaStatusDao.find(it.id, it.fileHash)?.status })
        }
        composeRule.onNodeWithText("congrats", substring = true).assertExists()
    }

    @Test
    fun scanAgainLoadsTheNextStack() {
        photo("first", daysAgo = 1)
        launch()
        swipe(left = false)
        waitFor { !uiState.fetchingMedia }
        // Added after the first load; serving the folder again makes the stub list it.
        photo("new", daysAgo = 0)
        MediaStoreStub.serve(folder.root)
        click("Scan again")
        waitFor { currentName == "new.png" }
        // Only the new photo comes back, because the first one is already decided.
        assertTrue(uiState.mediaItems.size == 1)
    }
}
