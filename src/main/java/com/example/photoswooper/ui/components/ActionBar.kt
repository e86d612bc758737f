/*
 * Lays out the three buttons under the swipe area in one full-width row: a filter button that asks
 * MainViewModel to open the filter dialog, a centre button for the items marked for deletion, and
 * an undo button. The centre button's action and label both switch on skipReview, and its count
 * comes from the caller as deleteCount rather than being read from the view model.
 */
package com.example.photoswooper.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource

import com.example.photoswooper.R
import com.example.photoswooper.ui.viewmodels.MainViewModel

internal val filterSortIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.funnel),
        contentDescription = "Filter/sort the photos & videos",
        modifier = Modifier.padding(dimensionResource(R.dimen.padding_small))
    )
}

internal val undoDeletionIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.undo),
        contentDescription = "Undo deletion",
        modifier = Modifier.padding(dimensionResource(R.dimen.padding_small))
    )
}

/**
 * The bar that peeks from the bottom sheet: filter and sort, the items marked for deletion (to
 * review them, or to delete them at once when review is skipped), and undo.
 */
@Composable
fun ActionBar(
    deleteCount: Int,
    mainViewModel: MainViewModel,
    skipReview: Boolean,
    onClickReviewDeletedButton: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = dimensionResource(R.dimen.padding_medium),
                vertical = dimensionResource(R.dimen.padding_small)
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        FilledTonalButton(onClick = { mainViewModel.toggleFilterDialog(true) }) { filterSortIcon() }
        // With skipReview on, a press deletes the marked media at once through deleteMarkedMedia;
        // otherwise it hands control to the caller's review callback. The button stays disabled
        // while deleteCount is 0 or below, so neither path can run with nothing marked. For
        // example, skipReview true and deleteCount 3 shows "Delete (3)" and can be pressed.
        Button(
            onClick = if (skipReview) mainViewModel::deleteMarkedMedia else onClickReviewDeletedButton,
            enabled = deleteCount > 0
        ) {
            Text(if (skipReview) "Delete ($deleteCount)" else "Review ($deleteCount)")
        }
        FilledTonalButton(onClick = { mainViewModel.undo() }) { undoDeletionIcon() }
    }
}
