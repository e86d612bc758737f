/*
 * Click action for a media item, chosen from review state read at click time: in selection mode it
 * toggles the item's selection, else it opens it in the gallery app.
 */
package com.example.photoswooper.ui.view

import android.view.View
import androidx.compose.runtime.State
import com.example.photoswooper.data.models.Media
import com.example.photoswooper.data.uistates.ReviewUiState
import com.example.photoswooper.ui.viewmodels.MainViewModel
import com.example.photoswooper.ui.viewmodels.ReviewViewModel

internal class SelectOrOpenInGalleryAction(
    private val mediaItem: Media,
    private val reviewViewModel: ReviewViewModel,
    private val mainViewModel: MainViewModel,
    private val reviewUiStateDelegate: State<ReviewUiState>,
    private val view: View
): () ->Unit{
    override fun invoke() {
        // Read on each invoke, so mode changes after construction take effect.
        if (reviewUiStateDelegate.value.mediaSelectionEnabled) {
            performSelectItemHapticFeedback(view, reviewUiStateDelegate, mediaItem)
            reviewViewModel.toggleMediaItemSelected(mediaItem)
        } else {
            mainViewModel.openInGalleryApp(mediaItem)
        }
    }
}
