/*
 * Checks the swipe screen. Left and right swipes store DELETE and KEEP with the file's SHA-256
 * hash and move on. A decision followed by a separate next() moves on only once. Undo brings the
 * item back and removes its stored row. A video is loaded into the shared player. An empty file
 * shows the load error, and zoom blocks swiping until it is reset. storedStatus gives null when an
 * item has no stored row.
 */
package com.example.photoswooper

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.swipeLeft
import androidx.media3.common.MediaItem
import com.example.photoswooper.data.models.MediaStatus
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SwipeTest : AppTest() {
    private fun storedStatus(name: String) = runBlocking {
        val media = uiState.mediaItems.first { it.title == name }
        viewModel.mediaStatusDao.find(media.id, media.fileHash)?.status
    }

    @Test
    fun swipesStoreDecisionsWithTheFileHashAndMoveOn() {
        val first = photo("first", daysAgo = 1)
        photo("second", daysAgo = 2)
        photo("third", daysAgo = 3)
        launch()
        swipe(left = true)
        assertEquals("second.png", currentName)
        swipe(left = false)
        assertEquals("third.png", currentName)
        assertEquals(MediaStatus.DELETE, storedStatus("first.png"))
        assertEquals(MediaStatus.KEEP, storedStatus("second.png"))
        // The expected hash is SHA-256 of the file's bytes written as lowercase hex, two digits
        // per byte, and must equal the item's fileHash.
        val hash = MessageDigest.getInstance("SHA-256").digest(first.readBytes()).joinToString("") { "%02x".format(it) }
        assertEquals(hash, uiState.mediaItems.first { it.title == "first.png" }.fileHash)
    }

    @Test
    fun aFrameBetweenTheDecisionAndNextStillMovesOneItemOn() {
        photo("first", daysAgo = 1)
        photo("second", daysAgo = 2)
        photo("third", daysAgo = 3)
        launch()
        // As a swipe does, with the screen's seek to the undecided item before next()
        inBackground { viewModel.markItem(MediaStatus.DELETE) }
        waitFor { currentName == "second.png" }
        // next() after markItem has already moved on must not move again: the second item stays
        // current and undecided.
        inBackground { viewModel.next() }
        assertEquals("second.png", currentName)
        assertEquals(MediaStatus.UNSET, uiState.mediaItems[1].status)
    }

    @Test
    fun undoTakesBackTheLastDecision() {
        photo("first", daysAgo = 1)
        photo("second", daysAgo = 2)
        launch()
        swipe(left = true)
        // Undo moves back to the first item and deletes its stored row, so its status is UNSET
        // again and the lookup gives null.
        composeRule.onNodeWithContentDescription("Undo deletion").performClick()
        waitFor { currentName == "first.png" }
        assertEquals(MediaStatus.UNSET, uiState.mediaItems[0].status)
        assertNull(storedStatus("first.png"))
    }

    @Test
    fun aVideoPlaysThroughTheSharedPlayer() {
        photo("photo", daysAgo = 2)
        video("clip", daysAgo = 1)
        launch()
        // The clip is the newest item, so it is first in the stack and reaches the player without
        // a swipe.
        waitFor { player.currentMediaItem != null }
        // Both uris go through MediaItem.fromUri, so the player's current item must be the first
        // item of the stack.
        assertEquals(MediaItem.fromUri(uiState.mediaItems[0].uri).localConfiguration?.uri, player.currentMediaItem?.localConfiguration?.uri)
        assertEquals("clip.mp4", currentName)
    }

    @Test
    fun anEmptyFileShowsTheErrorWithTheEmptyFileLine() {
        // photo() returns the file, which is emptied to zero bytes before launch.
        photo("empty", daysAgo = 1).writeBytes(ByteArray(0))
        launch()
        waitFor { uiState.mediaItems[0].decodingError != null }
        composeRule.onNodeWithText("unable to load this file", substring = true).assertExists()
        composeRule.onNodeWithText("This was likely because the file is empty").assertExists()
    }

    @Test
    fun zoomTurnsSwipingOffUntilReset() {
        photo("first", daysAgo = 1)
        photo("second", daysAgo = 2)
        launch()
        composeRule.onRoot().performTouchInput { doubleClick() }
        composeRule.onNodeWithContentDescription("Reset zoom").assertExists()
        // While zoomed, a left swipe must leave the first item undecided.
        composeRule.onRoot().performTouchInput { swipeLeft() }
        composeRule.waitForIdle()
        assertEquals(MediaStatus.UNSET, uiState.mediaItems[0].status)
        composeRule.onNodeWithContentDescription("Reset zoom").performClick()
        composeRule.waitForIdle()
        composeRule.onNodeWithContentDescription("Reset zoom").assertDoesNotExist()
        // After the reset, the same swipe decides as usual.
        swipe(left = true)
        assertEquals(MediaStatus.DELETE, uiState.mediaItems[0].status)
    }
}
