/*
 * Robolectric tests of the settings sheet, built on AppTest. They open a category through the
 * bottom sheet, change a value and read the stored result straight from DataStoreInterface. Where
 * a setting only affects the next load, they force a reload by confirming the filter dialog. The
 * settings covered are stack size, swipe retention, input checks, reduced animations and
 * restarting the tutorial.
 */
package com.example.photoswooper

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.example.photoswooper.data.BooleanPreference
import com.example.photoswooper.data.IntPreference
import com.example.photoswooper.data.models.MediaStatus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PreferencesTest : AppTest() {
    /**
     * Expands the sheet, then opens the Settings tab, then the named category, in that order.
     */
    private fun openCategory(title: String) {
        expandSheet()
        click("Settings")
        click(title)
    }

    private fun enterNumber(entry: String) {
        click(context.getString(R.string.num_photos_per_stack))
        composeRule.onNode(hasSetTextAction()).performTextReplacement(entry)
        click("Confirm")
    }

    /**
     * Reads the stored value, blocking for the flow's first emission, which is the current value.
     */
    private val stackSize get() = runBlocking { settings.getIntSettingValue(IntPreference.NUM_PHOTOS_PER_STACK.setting).first() }

    @Test
    fun photosPerStackSetsTheSizeOfTheNextStack() {
        // Creates photo0, photo1 and photo2, taken 0, 1 and 2 days ago.
        repeat(3) { photo("photo$it", daysAgo = it) }
        launch()
        openCategory("Behaviour")
        enterNumber("2")
        waitFor { stackSize == 2 }
        // Confirming the dialog reloads, and the new stack uses size 2. Ascending date gives
        // photo2, then photo1, and photo0 does not fit.
        composeRule.onNodeWithContentDescription("Filter/sort the photos & videos").performClick()
        click("Descending")
        click("Ascending")
        click("Confirm")
        waitFor { !uiState.fetchingMedia && uiState.mediaItems.map { it.title } == listOf("photo2.png", "photo1.png") }
    }

    @Test
    fun decisionsOlderThanTheRetentionDaysAreOfferedAgain() {
        photo("old", daysAgo = 1)
        photo("recent", daysAgo = 2)
        launch()
        inBackground {
            // Retention is set to 2 days. The stack is newest first, so "old" (1 day) is paired
            // with a decision 3 days ago and "recent" with one 1 day ago. Only "old" falls outside
            // the 2 days and comes back after the reload.
            settings.setIntSettingValue(2, IntPreference.NO_DAYS_TO_REMEMBER_SWIPES.setting)
            uiState.mediaItems.zip(listOf(3, 1)).forEach { (media, daysAgo) ->
                val decidedAt = System.currentTimeMillis() - daysAgo * 86_400_000L
                // Writes the decision straight through the DAO, with its time set back by the
                // chosen number of days.
                viewModel.mediaStatusDao.update(media.copy(status = MediaStatus.KEEP).getMediaStatusEntity(true).copy(dateModified = decidedAt))
            }
        }
        composeRule.onNodeWithContentDescription("Filter/sort the photos & videos").performClick()
        click("Descending")
        click("Ascending")
        click("Confirm")
        waitFor { !uiState.fetchingMedia && uiState.mediaItems.map { it.title } == listOf("old.png") }
    }

    @Test
    fun anEntryThatIsNotAWholeNumberIsNotTaken() {
        photo("photo", daysAgo = 1)
        launch()
        openCategory("Behaviour")
        // 2.5 is not a whole number, so the dialog shows an error and must not store anything.
        enterNumber("2.5")
        composeRule.onNodeWithText("Enter a whole number", substring = true).assertExists()
        click("Cancel")
        assertEquals(IntPreference.NUM_PHOTOS_PER_STACK.default, stackSize)
    }

    @Test
    fun reduceAnimationsShowsTextInsteadOfTheSpinnerWhileFetching() {
        photo("photo", daysAgo = 1)
        // A large file takes a while to hash, so the fetch lasts a while
        java.io.RandomAccessFile(video("large", daysAgo = 2), "rw").use { it.setLength(256L shl 20) }
        launch()
        openCategory("Appearance")
        // onNode requires exactly one match, so the Appearance category must show a single toggle.
        composeRule.onNode(isToggleable()).performClick()
        waitFor { runBlocking { settings.getBooleanSettingValue(BooleanPreference.REDUCE_ANIMATIONS.setting).first() } }
        composeRule.onNodeWithContentDescription("Filter/sort the photos & videos").performClick()
        // Changing the filter starts a new fetch, which includes hashing the large video.
        click("Photos")
        click("Confirm")
        waitFor { composeRule.onAllNodesWithText("Loading...").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(uiState.fetchingMedia)
        // While fetching with reduced animations, no indeterminate progress indicator may show.
        composeRule.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertDoesNotExist()
    }

    @Test
    fun restartLaterStartsTheTutorialAtTheNextLaunch() {
        photo("photo", daysAgo = 1)
        launch()
        openCategory("Behaviour")
        click("Restart tutorial")
        click("Restart later")
        // Restarting later stores index 1, the first tutorial step.
        waitFor { runBlocking { settings.getIntSettingValue(IntPreference.TUTORIAL_INDEX.setting).first() } == 1 }
        composeRule.onNodeWithText("The tutorial starts the next time you open the app").assertExists()
        pass(1000)
        scenario.close()
        // A fresh launch, not a recreation, must read the stored index and start the tutorial at
        // its step 1 card.
        scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { activity = it }
        waitFor { uiState.tutorialMode && !uiState.fetchingMedia }
        composeRule.onNodeWithText("Swipe left to delete").assertExists()
    }
}
