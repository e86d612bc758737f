/*
 * Shows every item whose status is DELETE in an adaptive staggered grid, under a header row that
 * has two modes. Normally the header shows the count and a Delete button that goes to
 * MainViewModel. In selection mode, which ReviewViewModel holds, it shows a Keep button and a
 * Cancel button instead. The marked list is filtered again from the main view model's state on
 * each recomposition, so an item drops out of the grid once its status changes. The two helper
 * functions read the selection at different moments relative to a toggle: haptics before it, the
 * scale animation after it.
 */
package com.example.photoswooper.ui.view

import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import com.example.photoswooper.R
import com.example.photoswooper.data.models.Media
import com.example.photoswooper.data.models.MediaStatus
import com.example.photoswooper.data.uistates.ReviewUiState
import com.example.photoswooper.ui.viewmodels.MainViewModel
import com.example.photoswooper.ui.viewmodels.ReviewViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The items marked for deletion, in a grid: a tap opens one in the gallery app, a long press
 * starts selecting the ones to keep after all.
 */
@Composable
fun ReviewScreen(mainViewModel: MainViewModel) {
    // Keyed on mainViewModel, so the selection survives recomposition and is rebuilt only when a
    // different main view model is passed in.
    val reviewViewModel = remember(mainViewModel) { ReviewViewModel(mainViewModel) }
    // Kept as the State object rather than unwrapped, so the item content and the helpers below
    // can read its current value when they run, not the value at composition.
    val reviewUiState = reviewViewModel.uiState.collectAsState()
    val mainUiState by mainViewModel.uiState.collectAsState()
    val view = LocalView.current
    // Keeping items sets them to KEEP in the main state, which removes them from this list and
    // from the count on the next recomposition.
    val markedMedia = mainUiState.mediaItems.filter { it.status == MediaStatus.DELETE }

    Column(modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.padding_medium))) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding_small))
        ) {
            // Selection mode swaps the count and Delete button for Keep and Cancel.
            if (reviewUiState.value.mediaSelectionEnabled) {
                Button(
                    onClick = reviewViewModel::keepSelectedMedia,
                    enabled = reviewUiState.value.selectedMedia.isNotEmpty()
                ) {
                    // The count updates with each toggle, for example "Keep selected (3)".
                    Text("Keep selected (${reviewUiState.value.selectedMedia.size})")
                }
                // Toggling while selection is on rebuilds the state with an empty selection, so
                // Cancel also discards the chosen items.
                OutlinedButton(onClick = reviewViewModel::toggleMediaSelectionEnabled) { Text("Cancel") }
            } else {
                Text(
                    "${markedMedia.size} marked for deletion",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium
                )
                // Disabled when nothing is marked; deleteMarkedMedia also returns early for an
                // empty list.
                Button(onClick = mainViewModel::deleteMarkedMedia, enabled = markedMedia.isNotEmpty()) {
                    Text("Delete")
                }
            }
        }
        // Built once per composition from the current marked list and state objects, then called
        // for each index inside the grid's item scope.
        val itemContent = ReviewItemContent(markedMedia, reviewUiState, view, reviewViewModel, mainViewModel)
        // Fits as many columns of at least 120dp as the width allows; for example, 360dp gives 3
        // columns.
        LazyVerticalStaggeredGrid(columns = StaggeredGridCells.Adaptive(120.dp)) {
            items(
                count = markedMedia.size,
                key = LazyItemKey({ (it as Media).id }, markedMedia),
                contentType = LazyItemNullContentType(markedMedia),
                span = LazyItemSpan({ StaggeredGridItemSpan.SingleLane }, markedMedia)::invoke
            ) { index ->
                itemContent.invoke(this, index)
            }
        }
    }
}

/** Reads the selection before it is toggled: a selected item is being deselected. */
fun performSelectItemHapticFeedback(view: View, reviewUiStateDelegate: State<ReviewUiState>, mediaItem: Media) {
    // TOGGLE_ON and TOGGLE_OFF exist only from API 34; older versions get one click effect for
    // both directions.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        view.performHapticFeedback(
            if (mediaItem in reviewUiStateDelegate.value.selectedMedia) HapticFeedbackConstants.TOGGLE_OFF
            else HapticFeedbackConstants.TOGGLE_ON
        )
    } else {
        view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
    }
}

/** A selected item shrinks a little; a deselected one grows back. */
fun animateImageSelect(
    scope: CoroutineScope,
    mediaItem: Media,
    imageScale: Animatable<Float, AnimationVector1D>,
    reviewUiStateDelegate: State<ReviewUiState>
) = scope.launch {
    // The target is picked from the selection when the coroutine runs (0.85 if selected, 1
    // otherwise), so the toggle must already be in the state for the animation to follow it. A
    // newer animateTo on the same Animatable cancels a running one.
    imageScale.animateTo(
        if (mediaItem in reviewUiStateDelegate.value.selectedMedia) 0.85f else 1f,
        spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessMediumLow)
    )
}
