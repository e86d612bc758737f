package com.example.photoswooper.ui.viewmodels

import com.example.photoswooper.data.models.Media
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Stores the marked media item's status in the DAO, snoozed until the current time plus the snooze length
 */
class MarkItemTask(
    private val snoozeLength: Flow<Long>,
    private val model: MainViewModel,
    private val markedMediaItem: Media
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Wall-clock milliseconds since the epoch, so snoozedUntil compares against the same
        // clock.
        val currentTime = Calendar.getInstance().timeInMillis
        // Takes only the current snooze length; later changes do not affect this item.
        val snoozeLength = snoozeLength.first()
        // For example, current time 1,000,000 plus a snooze length of 86,400,000 gives
        // snoozedUntil 87,400,000.
        val snoozedUntil = currentTime + snoozeLength
        model.mediaStatusDao.update(
            markedMediaItem.getMediaStatusEntity(
                model
                    .statisticsEnabled
                    .first()
            ).copy(snoozedUntil = snoozedUntil)
        )
    }
}
