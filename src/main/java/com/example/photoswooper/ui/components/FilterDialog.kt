/*
 * Shows a scrollable dialog that edits the media filter held by FilterDialogViewModel, with one
 * section each for media types, sort order and albums. Every chip writes a fresh copy into
 * viewModel.filter, so the caller sees the result only when Confirm passes viewModel.filter and
 * viewModel.filterChanged to onConfirm. Cancel and outside taps both go to onDismiss and pass
 * nothing back. The album list is fetched from the content resolver when the dialog enters
 * composition and stored on the view model, whose shownAlbums supplies the album chips.
 */
package com.example.photoswooper.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.example.photoswooper.R
import com.example.photoswooper.data.models.MediaFilter
import com.example.photoswooper.data.models.MediaType
import com.example.photoswooper.data.models.SORT_DIRECTIONS
import com.example.photoswooper.data.models.SORT_FIELDS
import com.example.photoswooper.ui.viewmodels.FilterDialogViewModel
import com.example.photoswooper.utils.ContentResolverInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal val searchIcon: @Composable () -> Unit = {
    Icon(
        modifier = Modifier.size(dimensionResource(R.dimen.small_icon)),
        painter = painterResource(R.drawable.magnifying_glass),
        contentDescription = null
    )
}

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

internal val resetSortIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.undo),
        contentDescription = "Reset sort field & direction to default",
        modifier = Modifier.size(dimensionResource(R.dimen.small_icon))
    )
}

internal val filterCancelButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel))
}

internal val filterConfirmButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.confirm))
}

/**
 * Chooses the media types, the sort field and direction, and the albums (none chosen means all).
 * Confirm hands on the new filter and whether it differs from the one the dialog opened with.
 */
@Composable
fun FilterDialog(
    onDismiss: () -> Unit,
    onConfirm: (newFilter: MediaFilter, filterModeChanged: Boolean) -> Unit,
    viewModel: FilterDialogViewModel
) {
    val context = LocalContext.current
    // Keyed on the view model, so the album query runs when the dialog first composes with that
    // instance and runs again only if a different instance is passed. The query runs on the IO
    // dispatcher to keep the content resolver off the main thread, and the result is assigned
    // after withContext returns.
    LaunchedEffect(viewModel) {
        viewModel.albums = withContext(Dispatchers.IO) {
            ContentResolverInterface(context.contentResolver).getAlbums()
        }
    }
    // Snapshot used to draw the current selection. The click handlers read viewModel.filter again,
    // so each click builds on the latest value rather than on this captured one.
    val filter = viewModel.filter
    // A fresh default filter used only for comparison: a sort chip shows as selected when its
    // value differs from this default.
    val default = MediaFilter()

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Filter & sort") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding_small))
            ) {
                FilterSectionTitle(storageIcon, "Media types")
                Row(horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding_small))) {
                    // One chip per MediaType entry. The label only tests for PHOTO, so any other
                    // entry is labelled Videos.
                    MediaType.entries.forEach { type ->
                        FilterChip(
                            selected = type in filter.mediaTypes,
                            onClick = {
                                val types = viewModel.filter.mediaTypes
                                // At least one type stays chosen
                                if (type !in types || types.size > 1) {
                                    // Removes the tapped type if present, otherwise adds it.
                                    // Example: with {PHOTO, VIDEO}, tapping PHOTO leaves {VIDEO};
                                    // tapping VIDEO then fails the guard (present and size 1), so
                                    // nothing changes.
                                    viewModel.filter = viewModel.filter.copy(
                                        mediaTypes = if (type in types) types - type else types + type
                                    )
                                }
                            },
                            label = { Text(if (type == MediaType.PHOTO) "Photos" else "Videos") }
                        )
                    }
                }
                // No icon is passed, so this title row starts with its text. The trailing button
                // resets both sort field and direction through the view model.
                FilterSectionTitle(null, "Sort") {
                    IconButton(onClick = viewModel::resetSort, content = resetSortIcon)
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding_small))) {
                    // Menu items come from SORT_FIELDS, and the chosen one is copied into the
                    // filter. The direction chip below works the same way with SORT_DIRECTIONS.
                    DropdownFilterChip(
                        selectedMenuItem = filter.sortField,
                        filterChipSelected = filter.sortField != default.sortField,
                        menuItemsDescription = "sort fields",
                        menuItems = SORT_FIELDS,
                        onSelectionChange = { viewModel.filter = viewModel.filter.copy(sortField = it) }
                    )
                    DropdownFilterChip(
                        selectedMenuItem = filter.sortDirection,
                        filterChipSelected = filter.sortDirection != default.sortDirection,
                        menuItemsDescription = "sort directions",
                        menuItems = SORT_DIRECTIONS,
                        onSelectionChange = { viewModel.filter = viewModel.filter.copy(sortDirection = it) }
                    )
                }
                // Resetting clears the album set, and an empty set is the state the dialog
                // describes as all albums shown.
                FilterSectionTitle(albumsIcon, "Albums") {
                    IconButton(
                        onClick = { viewModel.filter = viewModel.filter.copy(albums = emptySet()) },
                        content = resetAlbumFilterIcon
                    )
                }
                // The search text lives on the view model rather than in local state, and the
                // chips below are drawn from its shownAlbums.
                OutlinedTextField(
                    value = viewModel.albumSearch,
                    onValueChange = { viewModel.albumSearch = it },
                    leadingIcon = searchIcon,
                    placeholder = { Text("Search albums") },
                    singleLine = true
                )
                if (filter.albums.isEmpty()) {
                    Text("All albums are shown", style = MaterialTheme.typography.bodySmall)
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding_small))) {
                    // A chip is selected when its album name is in filter.albums; taps are handed
                    // to toggleAlbum.
                    viewModel.shownAlbums.forEach { album ->
                        FilterChip(
                            selected = album in filter.albums,
                            onClick = { viewModel.toggleAlbum(album) },
                            label = { Text(album) }
                        )
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onConfirm(viewModel.filter, viewModel.filterChanged) },
                content = filterConfirmButtonText
            )
        },
        dismissButton = { TextButton(onClick = onDismiss, content = filterCancelButtonText) }
    )
}

/**
 * Draws a section heading: an optional icon, a title that takes all remaining width through
 * weight(1f), and a trailing action that the weight pushes to the end of the row. The action
 * defaults to drawing nothing, as in the Media types section.
 */
@Composable
private fun FilterSectionTitle(
    icon: (@Composable () -> Unit)?,
    title: String,
    action: @Composable () -> Unit = {}
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // A null icon is skipped, leaving the title at the row's start.
        icon?.invoke()
        Text(
            title,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleSmall
        )
        action()
    }
}
