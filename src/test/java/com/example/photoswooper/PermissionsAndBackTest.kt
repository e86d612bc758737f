/*
 * Robolectric tests of the permission screen and of back-press handling, built on AppTest. They
 * launch with or without media permissions, read the activities the app starts and the permissions
 * it requests through Robolectric shadows, and count toasts and check isFinishing after back
 * presses.
 */
package com.example.photoswooper

import android.Manifest
import android.app.Application
import android.provider.Settings
import androidx.compose.ui.test.onNodeWithText
import com.example.photoswooper.stubs.grantMediaPermissions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PermissionsAndBackTest : AppTest() {
    @Test
    fun deniedShowsThePermissionScreenAndAGrantLoadsTheStack() {
        photo("first", daysAgo = 1)
        // The stack cannot load without permission, so launch must not wait for it.
        launch(grant = false, waitForStack = false)
        waitFor { uiState.permissionsGranted == false }
        composeRule.onNodeWithText(context.getString(R.string.media_permission_request)).assertExists()
        // Takes the request off the queue so that the next started activity read is the settings
        // screen.
        shadowOf(activity).nextStartedActivity // the system's permission request
        click("Go to settings")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // Granted before "Re-request" so that the new check finds the permissions.
        grantMediaPermissions()
        click("Re-request")
        waitFor { uiState.permissionsGranted == true && currentName == "first.png" }
    }

    @Test
    fun selectMoreAtTheEndOfTheStackAsksAgainWithPartialAccess() {
        photo("first", daysAgo = 1)
        // Only user-selected access is granted, so the app loads the stack without asking at
        // launch.
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        launch(grant = false)
        assertNull(shadowOf(activity).lastRequestedPermission)
        // Keeping the only photo reaches the end of the stack, where the select-more button shows.
        swipe(left = false)
        click("Select more photos & videos")
        waitFor { shadowOf(activity).lastRequestedPermission != null }
    }

    private fun pressBack() {
        // Sends the press through the dispatcher that the app's back callbacks listen on.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        composeRule.waitForIdle()
    }

    @Test
    fun twoQuickBackPressesExit() {
        photo("first", daysAgo = 1)
        launch()
        pressBack()
        assertEquals(context.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        pressBack()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aBackPressAfterTheWarningEndsWarnsAgain() {
        photo("first", daysAgo = 1)
        launch()
        pressBack()
        // Waits a little over three seconds before the second press, which must then count as a
        // first press again.
        pass(3100)
        pressBack()
        assertFalse(activity.isFinishing)
        assertEquals(2, ShadowToast.shownToastCount())
    }
}
