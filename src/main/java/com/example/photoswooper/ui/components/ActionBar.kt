package com.example.photoswooper.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource

import com.example.photoswooper.R

/**
 * Stored as a composable lambda so callers pass it straight into a slot parameter without building
 * a new lambda each recomposition.
 */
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
