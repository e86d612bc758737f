/*
 * Opens the restart-tutorial confirmation dialog by setting its state, and adds a confirm haptic
 * where the platform supports it.
 */
package com.example.photoswooper.ui.view

import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.runtime.MutableState

fun confirmRestartTutorialHaptic(
    view: View,
    showConfirmRestartTutorialDialog: MutableState<Boolean>
) {
    showConfirmRestartTutorialDialog.value = true
    // HapticFeedbackConstants.CONFIRM exists only from API 30 (R), so older devices get the dialog
    // without feedback.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        view.performHapticFeedback(HapticFeedbackConstants.CONFIRM)
    }
}
