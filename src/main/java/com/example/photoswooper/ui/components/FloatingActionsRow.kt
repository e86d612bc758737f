package com.example.photoswooper.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.example.photoswooper.R

/**
 * Literal strings here are not localized, unlike the cancel and confirm labels that come from
 * string resources.
 */
internal val snoozeTitleText: @Composable () -> Unit = {
    Text(text = "Snooze photos/videos for:")
}

internal val snoozeDaysLabel: @Composable () -> Unit = {
    Text(text = "Days")
}

/**
 * Same content as the filter dialog's cancel label, kept as a separate value per component.
 */
internal val snoozeCancelButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel))
}

internal val snoozeConfirmButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.confirm))
}
