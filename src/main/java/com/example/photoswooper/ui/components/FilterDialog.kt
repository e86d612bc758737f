package com.example.photoswooper.ui.components

import androidx.compose.foundation.layout.RowScope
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
 * Null description marks the icon as decorative, so screen readers skip it; the adjacent text is
 * expected to carry the meaning.
 */
internal val searchIcon: @Composable () -> Unit = {
    Icon(
        modifier = Modifier.size(dimensionResource(R.dimen.small_icon)),
        painter = painterResource(R.drawable.magnifying_glass),
        contentDescription = null
    )
}

/**
 * Unlike the decorative icons here, this one has a description because it acts as a button with no
 * visible label.
 */
internal val resetAlbumFilterIcon: @Composable () -> Unit = {
    Icon(
        modifier = Modifier.size(dimensionResource(R.dimen.small_icon)),
        painter = painterResource(R.drawable.undo),
        contentDescription = "Reset album filter to default"
    )
}

internal val storageIcon: @Composable () -> Unit = {
    Icon(
        modifier = Modifier.size(dimensionResource(R.dimen.small_icon)),
        painter = painterResource(R.drawable.hard_drives),
        contentDescription = null
    )
}

internal val albumsIcon: @Composable () -> Unit = {
    Icon(
        modifier = Modifier.size(dimensionResource(R.dimen.small_icon)),
        painter = painterResource(R.drawable.books),
        contentDescription = null
    )
}

/**
 * Reuses the undo drawable from the album reset; the description is what tells the two actions
 * apart for accessibility.
 */
internal val resetSortIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.undo),
        contentDescription = "Reset sort field & direction to default",
        modifier = Modifier.size(dimensionResource(R.dimen.small_icon))
    )
}

/**
 * RowScope receiver lets this fill a button content slot, which Material3 buttons type as RowScope
 * content.
 */
internal val filterCancelButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel))
}

internal val filterConfirmButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.confirm))
}
