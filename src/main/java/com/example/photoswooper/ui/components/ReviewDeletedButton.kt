/*
 * Shows how many items are marked for deletion, with one or two buttons whose actions the caller
 * supplies. When skipReview is true, the review button is left out and only the delete button
 * remains, so the marked items can be removed without being looked at again.
 */
package com.example.photoswooper.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import com.example.photoswooper.R

/** Shown at the end of a stack with items marked for deletion: review them, or delete them now. */
@Composable
fun ReviewDeletedButton(
    onClickReviewDeletedButton: () -> Unit,
    onClickEmptyBinButton: () -> Unit,
    deleteCount: Int,
    skipReview: Boolean
) {
    Column(
        modifier = Modifier.padding(dimensionResource(R.dimen.padding_medium)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The count is shown as given, so 3 reads "3 marked for deletion".
        Text(
            "$deleteCount marked for deletion",
            modifier = Modifier.padding(bottom = dimensionResource(R.dimen.padding_small)),
            style = MaterialTheme.typography.titleLarge,
            textAlign = TextAlign.Center
        )
        Row(horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding_small))) {
            // The review button exists only while skipReview is false; the delete button is always
            // drawn.
            if (!skipReview) {
                OutlinedButton(onClick = onClickReviewDeletedButton) { Text("Review") }
            }
            Button(onClick = onClickEmptyBinButton) { Text("Delete now") }
        }
    }
}
