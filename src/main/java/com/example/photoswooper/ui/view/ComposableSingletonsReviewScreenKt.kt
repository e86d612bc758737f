package com.example.photoswooper.ui.view

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.example.photoswooper.R

/**
 * Shared content used by the review screen.
 */
internal object ComposableSingletonsReviewScreenKt {
    // Check mark shown on a selected item, on a translucent circular background
    internal val selectedCheckIcon: @Composable AnimatedVisibilityScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.check),
            tint = MaterialTheme.colorScheme.onSurface,
            contentDescription = stringResource(R.string.selected),
            modifier = Modifier
                .background(
                    MaterialTheme.colorScheme.surfaceContainerHigh.copy(alpha = 0.9f),
                    CircleShape
                )
                .padding(dimensionResource(R.dimen.padding_xsmall))
                .size(dimensionResource(R.dimen.small_icon))
        )
    }
}
