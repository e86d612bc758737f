package com.example.photoswooper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.swipeUp
import androidx.compose.material3.SheetValue
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.photoswooper.data.IntPreference
import com.example.photoswooper.data.MAX_TUTORIAL_INDEX
import com.example.photoswooper.data.uistates.MainUiState
import com.example.photoswooper.stubs.MediaStoreStub
import com.example.photoswooper.stubs.grantMediaPermissions
import com.example.photoswooper.utils.DataStoreInterface
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Starts the app as the launcher does: the photos and videos of a folder, served as MediaStore. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    @get:Rule
    val folder = TemporaryFolder()

    val context: Context get() = ApplicationProvider.getApplicationContext()
    val settings get() = DataStoreInterface(context.dataStore)
    lateinit var scenario: ActivityScenario<MainActivity>
    lateinit var activity: MainActivity
    val viewModel get() = activity.mainViewModel
    val uiState: MainUiState get() = viewModel.uiState.value

    /** A small PNG of [color] in [album], taken [daysAgo] days ago. */
    fun photo(name: String, daysAgo: Int, album: String = "Camera", color: Int = Color.RED, width: Int = 40): File {
        val file = File(folder.root, "$album/$name.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use {
            // A solid colour compresses to a small file. A wider image gives a bigger file, which
            // the size-sort test relies on.
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // Long arithmetic: at 25 days, 25 * 86_400_000 already exceeds Int.MAX_VALUE.
        file.setLastModified(System.currentTimeMillis() - daysAgo * 86_400_000L)
        return file
    }

    fun video(name: String, daysAgo: Int, album: String = "Camera"): File =
        File(folder.root, "$album/$name.mp4").apply {
            parentFile!!.mkdirs()
            writeBytes(ByteArray(64) { it.toByte() })
            setLastModified(System.currentTimeMillis() - daysAgo * 86_400_000L)
        }

    /** Launches MainActivity; by default the tutorial is already done and the permission given. */
    fun launch(grant: Boolean = true, tutorialIndex: Int = MAX_TUTORIAL_INDEX + 1, waitForStack: Boolean = true) {
        MediaStoreStub.serve(folder.root)
        if (grant) grantMediaPermissions()
        // Stored before launch so the activity starts on this step. The default is past the last
        // step, so no tutorial shows.
        runBlocking { settings.setIntSettingValue(tutorialIndex, IntPreference.TUTORIAL_INDEX.setting) }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { activity = it }
        // The screen shows too: it waits for the stored tutorial index, so a back press or touch finds it
        if (waitForStack) waitFor {
            uiState.permissionsGranted == true && !uiState.fetchingMedia &&
                composeRule.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @After
    fun close() {
        // Guarded because a test can fail before launch() has set the scenario.
        if (::scenario.isInitialized) scenario.close()
    }

    /** Runs [block] off the main thread, which goes on running the app meanwhile. */
    fun inBackground(block: suspend () -> Unit) {
        // A suspend call blocked on the test thread would stall the main looper, which waitFor has
        // to keep running.
        val job = CoroutineScope(Dispatchers.IO).launch { block() }
        waitFor { job.isCompleted }
    }

    /** Lets [millis] of the app's time pass. */
    fun pass(millis: Long) {
        val end = SystemClock.uptimeMillis() + millis
        // Robolectric's uptime moves only through idleFor, so this takes about millis / 16 loop
        // rounds.
        waitFor { SystemClock.uptimeMillis() >= end }
    }

    /** Runs frames, the main looper and time until [condition] holds. */
    fun waitFor(condition: () -> Boolean) {
        // Wall-clock limit of 10 s. The failure message includes the state it got stuck in.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out in $uiState" }
            composeRule.mainClock.advanceTimeByFrame()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            // Gives background threads, such as IO coroutines, real time to progress between
            // frames.
            Thread.sleep(5)
        }
    }

    val currentName get() = viewModel.currentMedia?.title

    /** Swipes the current item away and waits for the decision. */
    fun swipe(left: Boolean) {
        val before = uiState.mediaItems
        composeRule.onRoot().performTouchInput { if (left) swipeLeft() else swipeRight() }
        // A decision changes an item's status, so the list differs once it is taken.
        waitFor { uiState.mediaItems != before }
        composeRule.waitForIdle()
    }

    /** Drags the bottom sheet up by its action bar. */
    fun expandSheet() {
        composeRule.onNodeWithContentDescription("Undo deletion").performTouchInput { swipeUp() }
        waitFor { viewModel.bottomSheetScaffoldState.bottomSheetState.currentValue == SheetValue.Expanded }
    }

    /** Clicks the node with [text] once it shows. */
    fun click(text: String) {
        // Waits for exactly one match, because onNodeWithText fails when several nodes match.
        waitFor { composeRule.onAllNodesWithText(text).fetchSemanticsNodes().size == 1 }
        composeRule.onNodeWithText(text).performClick()
        composeRule.waitForIdle()
    }
}
