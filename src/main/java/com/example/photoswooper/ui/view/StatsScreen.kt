/*
 * Draws StatsUiState.latestData as totals and one row of bars per entry; it never loads data
 * itself. The time-frame chip and the Previous and Next buttons only call StatsViewModel to change
 * the frame or the date, and the new figures arrive later through latestData. Entries are days, or
 * months for a year, and each row puts a deleted bar and a kept bar beside a spacer, using Row
 * weights based on the busiest entry.
 */
package com.example.photoswooper.ui.view

import android.text.format.Formatter
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.photoswooper.R
import com.example.photoswooper.data.uistates.StatsUiState
import com.example.photoswooper.data.uistates.TimeFrame
import com.example.photoswooper.ui.components.DropdownFilterChip
import com.example.photoswooper.ui.viewmodels.StatsViewModel
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

/** The decisions of a time frame: totals, the space freed, and a bar for each day or month. */
@Composable
fun StatsScreen(
    startWeekOnMonday: Boolean,
    statsViewModel: StatsViewModel,
    statsUiState: StatsUiState
) {
    val context = LocalContext.current
    val data = statsUiState.latestData
    // The label pattern follows the bucket size: a year has one bar per month, so it shows the
    // month; a week shows weekday and day; a day or month shows day and month.
    val barLabel = SimpleDateFormat(
        when (statsUiState.timeFrame) {
            TimeFrame.YEAR -> "MMM"
            TimeFrame.WEEK -> "EEE d"
            else -> "d MMM"
        }
    )
    // Uses the medium date style of the default locale for the range heading.
    val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
    // The largest deleted-plus-kept sum among the entries, raised to at least 1 so Bar never
    // divides by zero; for example, all-zero entries give 1.
    val maxCount = data.maxOf { it.deleted + it.kept }.coerceAtLeast(1)

    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .padding(dimensionResource(R.dimen.padding_medium)),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding_small))
    ) {
        // The chip works with lowercase enum names, and the choice is mapped back by uppercasing,
        // so each menu string must match a TimeFrame name.
        DropdownFilterChip(
            selectedMenuItem = statsUiState.timeFrame.name.lowercase(),
            menuItemsDescription = "time frames",
            menuItems = TimeFrame.entries.map { it.name.lowercase() }.toTypedArray(),
            onSelectionChange = { statsViewModel.updateTimeFrame(TimeFrame.valueOf(it.uppercase())) }
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Changes only the date in the view model's state; new figures appear once latestData
            // is replaced.
            TextButton(onClick = { statsViewModel.stepDate(forward = false) }) { Text("Previous") }
            // Spans from the first entry's start to the last entry's start, so a week shows its
            // first and seventh day; a single entry (one day) shows one date.
            Text(
                dateFormat.format(Date(data.first().startMillis)) +
                    if (data.size > 1) " – " + dateFormat.format(Date(data.last().startMillis)) else "",
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center
            )
            TextButton(onClick = { statsViewModel.stepDate(forward = true) }) { Text("Next") }
        }
        // Only the week frame depends on which weekday starts it, so the note appears only there.
        if (statsUiState.timeFrame == TimeFrame.WEEK) {
            Text(
                "Weeks start on ${if (startWeekOnMonday) "Monday" else "Sunday"}",
                style = MaterialTheme.typography.labelSmall
            )
        }
        // Totals are sums over all entries of the shown frame.
        Text("Deleted: ${data.sumOf { it.deleted }}", style = MaterialTheme.typography.titleMedium)
        Text("Kept: ${data.sumOf { it.kept }}", style = MaterialTheme.typography.titleMedium)
        Text(
            "Space freed: ${Formatter.formatShortFileSize(context, data.sumOf { it.spaceFreed })}",
            style = MaterialTheme.typography.titleMedium
        )
        // Each row holds a 72dp label, a deleted bar, a kept bar and a spacer that takes the rest
        // of the weight.
        data.forEach { bar ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(barLabel.format(Date(bar.startMillis)), modifier = Modifier.width(72.dp))
                Bar(bar.deleted, maxCount, MaterialTheme.colorScheme.error)
                Bar(bar.kept, maxCount, MaterialTheme.colorScheme.primary)
                // Row weights must be above zero, so 0.001 is added; for the busiest row the
                // remainder would otherwise be exactly 0.
                Spacer(Modifier.weight((maxCount - bar.deleted - bar.kept).toFloat() + 0.001f))
            }
        }
    }
}

/**
 * A 12dp-high coloured strip whose Row weight is count over maxCount, for example 3 of 12 gives
 * 0.25.
 */
@Composable
private fun androidx.compose.foundation.layout.RowScope.Bar(count: Int, maxCount: Int, color: Color) {
    // A zero count draws nothing, since a weight of 0 is not accepted.
    if (count > 0) {
        Box(
            Modifier
                .weight(count.toFloat() / maxCount)
                .height(12.dp)
                .background(color)
        )
    }
}
