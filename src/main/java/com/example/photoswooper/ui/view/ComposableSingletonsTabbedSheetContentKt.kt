/*
 * Defines the contents of the three tabs in the tabbed sheet: review, statistics and settings.
 * Each lambda has a ColumnScope receiver, so its icon sits above its text label. Every icon is
 * sized by small_icon and carries its own accessibility description, separate from the visible
 * label. Being object properties, the lambdas are created once and reused wherever the tabs are
 * composed.
 */
package com.example.photoswooper.ui.view

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.example.photoswooper.R

/**
 * Shared tab contents used by the tabbed sheet.
 */
internal object ComposableSingletonsTabbedSheetContentKt {
    /**
     * The contentDescription comes from show_review and the visible label from review. These are
     * separate string resources, so the spoken and shown texts can differ.
     */
    internal val reviewTabContent: @Composable ColumnScope.() -> Unit = {
        Icon(
            painterResource(R.drawable.check),
            contentDescription = stringResource(R.string.show_review),
            modifier = Modifier.size(dimensionResource(R.dimen.small_icon))
        )
        Text(stringResource(R.string.review))
    }

    internal val statsTabContent: @Composable ColumnScope.() -> Unit = {
        Icon(
            painterResource(R.drawable.chart),
            contentDescription = stringResource(R.string.show_stats),
            modifier = Modifier.size(dimensionResource(R.dimen.small_icon))
        )
        Text(stringResource(R.string.statistics))
    }

    /**
     * This tab follows the same icon-over-text pattern, using the gear drawable and the settings
     * strings.
     */
    internal val settingsTabContent: @Composable ColumnScope.() -> Unit = {
        Icon(
            painterResource(R.drawable.gear),
            contentDescription = stringResource(R.string.show_settings),
            modifier = Modifier.size(dimensionResource(R.dimen.small_icon))
        )
        Text(stringResource(R.string.settings))
    }
}
