/*
 * Sets the given state to true after a three-second suspension; cancelling the coroutine first
 * skips the update.
 */
package com.example.photoswooper.ui.view

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun backToExitWarningDelay(
    backToExitWarningEnabled: MutableState<Boolean>
) {
    delay(3000L)
    backToExitWarningEnabled.value = true

}
