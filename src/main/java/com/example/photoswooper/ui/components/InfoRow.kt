/*
 * Shows the current item's title, its position in the stack, and one labelled line per detail. The
 * position is read from MainViewModel's state. A missing title, album or resolution is shown as a
 * fixed placeholder word.
 */
package com.example.photoswooper.ui.components

import android.text.format.Formatter
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import com.example.photoswooper.R
import com.example.photoswooper.data.models.Media
import com.example.photoswooper.ui.viewmodels.MainViewModel
import java.text.DateFormat
import java.util.Date

/** The current item's details. */
@Composable
fun InfoRow(
    mainViewModel: MainViewModel,
    currentMedia: Media?,
    modifier: Modifier = Modifier
) {
    val uiState by mainViewModel.uiState.collectAsState()
    val context = LocalContext.current
    Column(modifier = modifier.padding(dimensionResource(R.dimen.padding_medium))) {
        // With no item, only the padded, empty column is drawn.
        if (currentMedia == null) return@Column
        Text(currentMedia.title ?: "Untitled", style = MaterialTheme.typography.titleMedium)
        // currentIndex is zero-based, so index 0 of 12 items reads "Item 1 of 12".
        Text(
            "Item ${uiState.currentIndex + 1} of ${uiState.mediaItems.size}",
            style = MaterialTheme.typography.labelMedium
        )
        // The date uses the device's locale and reads dateTaken as milliseconds since the epoch.
        // The size is shortened by the platform, so 1500000 bytes shows as about 1.5 MB.
        val details = listOf(
            "Type" to currentMedia.type.name.lowercase(),
            "Date" to DateFormat.getDateTimeInstance().format(Date(currentMedia.dateTaken)),
            "Album" to (currentMedia.album ?: "None"),
            "Size" to Formatter.formatShortFileSize(context, currentMedia.size),
            "Resolution" to (currentMedia.resolution ?: "Unknown")
        )
        for ((label, value) in details) {
            Text("$label: $value", style = MaterialTheme.typography.bodyMedium)
        }
    }
}
