/*
 * Keeps the review grid's selection mode and its selected items in a state flow, and passes the
 * chosen items to MainViewModel.keep. Each reset rebuilds a default ReviewUiState, which also
 * leaves selection mode.
 */
package com.example.photoswooper.ui.viewmodels

import com.example.photoswooper.data.models.Media
import com.example.photoswooper.data.uistates.ReviewUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class ReviewViewModel(private val mainViewModel: MainViewModel) {
    private val _uiState = MutableStateFlow(ReviewUiState())
    val uiState = _uiState.asStateFlow()

    /** Turning selection off also clears the selection. */
    fun toggleMediaSelectionEnabled() = _uiState.update {
        ReviewUiState(mediaSelectionEnabled = !it.mediaSelectionEnabled)
    }

    fun toggleMediaItemSelected(media: Media) = _uiState.update {
        it.copy(selectedMedia = if (media in it.selectedMedia) it.selectedMedia - media else it.selectedMedia + media)
    }

    /** Un-marks the selected items: they are kept after all. */
    fun keepSelectedMedia() {
        // The selection is read before the reset; keep launches its own coroutine, so the reset
        // does not wait for the items to be stored.
        mainViewModel.keep(uiState.value.selectedMedia)
        _uiState.value = ReviewUiState()
    }
}
