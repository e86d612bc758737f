/*
 * Applies a finished swipe: a Left anchor marks the current media DELETE and a Right anchor marks
 * it KEEP, the media scale is collapsed to 0, the viewer moves to the next item, and the drag
 * resets to Center.
 */
package com.example.photoswooper.ui.components

import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.snapTo
import com.example.photoswooper.data.models.MediaStatus
import com.example.photoswooper.ui.viewmodels.MainViewModel

suspend fun handleSwipeAnchor(viewModel: MainViewModel, state: AnchoredDraggableState<DragAnchors>, anchors: DragAnchors) {
    when(anchors) {
        DragAnchors.Left -> { // Delete Media
            viewModel.markItem(MediaStatus.DELETE)
            viewModel.animatedMediaScale.snapTo(0F)
        }
        DragAnchors.Right -> { // Keep Media
            viewModel.markItem(MediaStatus.KEEP)
            viewModel.animatedMediaScale.snapTo(0F)
        }
        else -> return
    }
    // Reached only after a Left or Right mark, because any other anchor returns early and changes
    // nothing.
    viewModel.next()
    // Reset image position back to starting point after a swipe
    state.snapTo(DragAnchors.Center)
}
