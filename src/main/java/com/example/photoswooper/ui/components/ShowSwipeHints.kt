/*
 * Reacts to the anchor the media is dragged toward: Left or Right gives a threshold haptic and,
 * one second later, shows the delete or keep hint, while Center hides both hints. Nothing happens
 * while animatedMediaScale is 0, the value handleSwipeAnchor sets after a completed swipe.
 */
package com.example.photoswooper.ui.components

import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.runtime.MutableState
import com.example.photoswooper.ui.viewmodels.MainViewModel
import kotlinx.coroutines.delay

suspend fun showSwipeHints(viewModel: MainViewModel, view: View, state: AnchoredDraggableState<DragAnchors>, displayDeleteHint: MutableState<Boolean>, displayKeepHint: MutableState<Boolean>, anchors: DragAnchors) {
    if (viewModel.animatedMediaScale.value != 0F) {
        when (anchors) {
            DragAnchors.Left -> {
                // The gesture-threshold haptic constants exist only from API 34
                // (UPSIDE_DOWN_CAKE), so older devices get the hint without vibration.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    view.performHapticFeedback(HapticFeedbackConstants.GESTURE_THRESHOLD_ACTIVATE)
                }
                delay(1000L)
                displayDeleteHint.value = true
            }
            DragAnchors.Center -> {
                // Vibrate when image has settled back at the starting point
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // Vibrates only once the drag has actually settled at Center, not merely
                    // whenever Center is the anchor passed in.
                    if (state.settledValue == DragAnchors.Center) {
                        view.performHapticFeedback(HapticFeedbackConstants.GESTURE_THRESHOLD_DEACTIVATE)
                    }
                }
                displayKeepHint.value = false
                displayDeleteHint.value = false
            }
            DragAnchors.Right -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    view.performHapticFeedback(HapticFeedbackConstants.GESTURE_THRESHOLD_ACTIVATE)
                }
                delay(1000L)
                displayKeepHint.value = true
            }
        }
    }
}
