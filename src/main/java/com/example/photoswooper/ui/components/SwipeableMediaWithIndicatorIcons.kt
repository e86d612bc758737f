package com.example.photoswooper.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.example.photoswooper.R

internal val resetZoomIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.arrows_out_simple),
        contentDescription = stringResource(R.string.reset_zoom)
    )
}

/**
 * AnimatedVisibilityScope receiver means this can only be passed as AnimatedVisibility content,
 * which shows it while a swipe is held.
 */
internal val releaseToKeepText: @Composable AnimatedVisibilityScope.() -> Unit = {
    Text(
        text = "Release to keep",
        color = MaterialTheme.colorScheme.primary,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.labelMedium,
        modifier = Modifier.widthIn(max = 96.dp)
    )
}

/**
 * Error color distinguishes the deletion hint from the keep hint; the 96 dp width cap wraps this
 * longer label onto several centered lines.
 */
internal val releaseToDeleteText: @Composable AnimatedVisibilityScope.() -> Unit = {
    Text(
        text = "Release to mark for deletion",
        color = MaterialTheme.colorScheme.error,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.labelMedium,
        modifier = Modifier.widthIn(max = 96.dp)
    )
}
