/*
 * Renders three buttons for the item on screen (Info, Snooze and Open), each routed to
 * MainViewModel, plus a snooze dialog whose visibility is local state. Opening the dialog pauses
 * playback through tempPause. Cancelling restores the earlier playing state with
 * revertIsPlayingToBeforeTempPause, while confirming closes the dialog and calls snooze with the
 * chosen number of days.
 */
package com.example.photoswooper.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType

import com.example.photoswooper.R
import com.example.photoswooper.data.models.Media
import com.example.photoswooper.ui.viewmodels.MainViewModel

internal val snoozeTitleText: @Composable () -> Unit = {
    Text(text = "Snooze photos/videos for:")
}

internal val snoozeDaysLabel: @Composable () -> Unit = {
    Text(text = "Days")
}

internal val snoozeCancelButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel))
}

internal val snoozeConfirmButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.confirm))
}

/** Actions on the current item: its details, snooze, and opening it in the gallery app. */
@Composable
fun FloatingActionsRow(
    currentMedia: Media?,
    mainViewModel: MainViewModel,
    modifier: Modifier = Modifier
) {
    // Collected so the Info label follows uiState.showInfo after each toggle.
    val uiState by mainViewModel.uiState.collectAsState()
    // Held with remember rather than rememberSaveable, so an open dialog is not restored after the
    // activity is recreated.
    var showSnoozeDialog by remember { mutableStateOf(false) }

    Row(
        modifier = modifier.padding(dimensionResource(R.dimen.padding_small)),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding_small))
    ) {
        FilledTonalButton(onClick = { mainViewModel.toggleInfo() }) {
            Text(if (uiState.showInfo) "Hide info" else "Info")
        }
        FilledTonalButton(onClick = {
            mainViewModel.tempPause()
            showSnoozeDialog = true
        }) {
            Text("Snooze")
        }
        // Does nothing while there is no current item.
        FilledTonalButton(onClick = { currentMedia?.let(mainViewModel::openInGalleryApp) }) {
            Text("Open")
        }
    }

    // Both callbacks hide the dialog before acting, and only the dismiss path undoes the temporary
    // pause.
    if (showSnoozeDialog) {
        SnoozeDialog(
            onDismiss = {
                showSnoozeDialog = false
                mainViewModel.revertIsPlayingToBeforeTempPause()
            },
            onConfirm = { days ->
                showSnoozeDialog = false
                mainViewModel.snooze(days)
            }
        )
    }
}

/** Takes a whole number of days above 0; anything else keeps the confirm button off. */
@Composable
private fun SnoozeDialog(onDismiss: () -> Unit, onConfirm: (Int) -> Unit) {
    // Kept as raw text so partial or invalid input can stay visible in the field.
    var days by remember { mutableStateOf("") }
    // Parses the trimmed text and keeps only positive whole numbers: " 7 " gives 7, while "0",
    // "-3", "2.5", "abc" and a value too large for Int all give null.
    val validDays = days.trim().toIntOrNull()?.takeIf { it > 0 }
    // An empty field is not flagged as an error, but it still leaves confirm disabled because
    // validDays is null. Confirm only ever hands on a validated value.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = snoozeTitleText,
        text = {
            OutlinedTextField(
                value = days,
                onValueChange = { days = it },
                label = snoozeDaysLabel,
                isError = days.isNotEmpty() && validDays == null,
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
        },
        confirmButton = {
            TextButton(
                onClick = { validDays?.let(onConfirm) },
                enabled = validDays != null,
                content = snoozeConfirmButtonText
            )
        },
        dismissButton = { TextButton(onClick = onDismiss, content = snoozeCancelButtonText) }
    )
}
