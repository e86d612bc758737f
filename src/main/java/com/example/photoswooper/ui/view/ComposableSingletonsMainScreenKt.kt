/*
 * Holds fixed composable lambdas that fill button slots on the main screen. Each is an object
 * property built once, so callers pass the same lambda on every recomposition. The RowScope
 * receiver matches a button's row-shaped content slot.
 */
package com.example.photoswooper.ui.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.foundation.layout.size
import com.example.photoswooper.R

/**
 * Shared button contents used by the main screen.
 */
internal object ComposableSingletonsMainScreenKt {
    internal val fetchMoreButtonContent: @Composable RowScope.() -> Unit = {
        Text("Fetch more photos/videos")
    }

    internal val skipButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.skip))
    }

    internal val permissionSettingsButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.go_to_permission_settings))
    }

    /**
     * Icon-only content with no contentDescription, so the icon itself carries no spoken label. It
     * is sized by small_icon rather than drawn at the drawable's own size.
     */
    internal val refreshButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            painterResource(R.drawable.arrows_clockwise),
            contentDescription = null,
            modifier = Modifier.size(dimensionResource(R.dimen.small_icon))
        )
    }
}
