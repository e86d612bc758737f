/*
 * Robolectric UI tests of the filter and sort dialog, built on AppTest. Each test writes photos
 * and videos into the temporary folder, launches the app and clicks through the dialog. It then
 * waits until the reload is finished and checks the stack's names and the view model's
 * mediaFilter. The tests cover type, size order, album search, cancel, recreation and a choice
 * made while loading.
 */
package com.example.photoswooper

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.example.photoswooper.data.models.MediaType
import org.junit.Assert.assertEquals
import org.junit.Test

class FilterTest : AppTest() {
    private fun openFilterDialog() {
        composeRule.onNodeWithContentDescription("Filter/sort the photos & videos").performClick()
        composeRule.waitForIdle()
    }

    /**
     * Titles in stack order, read from the live uiState each time.
     */
    private val names get() = uiState.mediaItems.map { it.title }

    @Test
    fun typeAndSortChoiceGiveThatStackInThatOrder() {
        // Width 400 instead of 40 makes this PNG the larger file, so an ascending size sort puts
        // "small" first.
        photo("big", daysAgo = 3, width = 400)
        photo("small", daysAgo = 2)
        video("clip", daysAgo = 1)
        launch()
        openFilterDialog()
        // Clicking "Videos" deselects videos, so the photo-only filter below drops clip.mp4; Date
        // taken then Size switches the sort key.
        click("Videos")
        click("Date taken")
        click("Size")
        click("Descending")
        click("Ascending")
        click("Confirm")
        // Checking fetchingMedia as well keeps the names from being read from the stack before the
        // reload.
        waitFor { !uiState.fetchingMedia && names == listOf("small.png", "big.png") }
        assertEquals(setOf(MediaType.PHOTO), viewModel.mediaFilter.value.mediaTypes)
    }

    @Test
    fun albumFilterKeepsOnlyThatFolderAndComesBackAfterRecreation() {
        photo("home", daysAgo = 1)
        photo("beach", daysAgo = 2, album = "Trips")
        photo("mountain", daysAgo = 3, album = "Trips")
        photo("city", daysAgo = 4, album = "Town")
        launch()
        openFilterDialog()
        // Narrows the album list: "Town" disappears, while "Trips" still shows and can be picked.
        composeRule.onNode(hasSetTextAction()).performTextInput("tri")
        composeRule.onNodeWithText("Town").assertDoesNotExist()
        composeRule.onNodeWithText("Trips").performScrollTo().performClick()
        click("Confirm")
        waitFor { !uiState.fetchingMedia && names == listOf("beach.png", "mountain.png") }
        pass(1000)
        scenario.recreate()
        // recreate makes a new activity, so it must be fetched again before viewModel or uiState
        // are read.
        scenario.onActivity { activity = it }
        waitFor { viewModel.mediaFilter.value.albums == setOf("Trips") && names == listOf("beach.png", "mountain.png") }
    }

    @Test
    fun cancelKeepsTheStack() {
        photo("first", daysAgo = 1)
        video("clip", daysAgo = 2)
        launch()
        openFilterDialog()
        // Deselects photos, but Cancel must drop that choice.
        click("Photos")
        click("Cancel")
        composeRule.waitForIdle()
        // The default order is newest first: first.png is 1 day old and clip.mp4 is 2 days old.
        assertEquals(listOf("first.png", "clip.mp4"), names)
        assertEquals(MediaType.entries.toSet(), viewModel.mediaFilter.value.mediaTypes)
    }

    @Test
    fun aChoiceMadeWhileTheStackLoadsIsKept() {
        photo("first", daysAgo = 1)
        // A long video holds the loading until the choice is made, and is then cut short
        val longVideo = java.io.RandomAccessFile(video("clip", daysAgo = 2), "rw").apply { setLength(64L shl 30) }
        launch(waitForStack = false)
        // Waits until loading has started, so the choice below is made while the stack is still
        // loading.
        waitFor { uiState.fetchingMedia }
        openFilterDialog()
        click("Videos")
        // Shrinking the file lets the load finish; use closes the file afterwards.
        longVideo.use { it.setLength(64) }
        waitFor { !uiState.fetchingMedia }
        // Confirm is pressed only after loading ends, so the choice must outlive the load.
        click("Confirm")
        waitFor { viewModel.mediaFilter.value.mediaTypes == setOf(MediaType.PHOTO) }
    }
}
