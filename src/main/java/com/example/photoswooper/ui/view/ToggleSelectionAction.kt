/*
 * Action for a media item that always ends by toggling its selection; when selection mode is off,
 * it first toggles the mode itself.
 */
package com.example.photoswooper.ui.view

import android.view.View
import androidx.compose.runtime.State
import com.example.photoswooper.data.models.Media
import com.example.photoswooper.data.uistates.ReviewUiState
import com.example.photoswooper.ui.viewmodels.ReviewViewModel

internal class ToggleSelectionAction(
    private val mediaItem: Media,
    private val reviewViewModel: ReviewViewModel,
    private val reviewUiStateDelegate: State<ReviewUiState>,
    private val view: View
): () ->Unit {
    override fun invoke() {
        if (reviewUiStateDelegate.value.mediaSelectionEnabled) {
            // Haptic feedback runs only in this branch, before the selection changes.
            performSelectItemHapticFeedback(view, reviewUiStateDelegate, mediaItem)
            reviewViewModel.toggleMediaItemSelected(mediaItem)
        } else {
            // Reached only while the mode is off, so the mode is toggled before the item.
            reviewViewModel.toggleMediaSelectionEnabled()
            reviewViewModel.toggleMediaItemSelected(mediaItem)
        }
    }
}
