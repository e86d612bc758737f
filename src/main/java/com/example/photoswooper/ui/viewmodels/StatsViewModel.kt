/*
 * Builds the statistics for a day, week, month or year around a chosen date. StatsUiState holds
 * the time frame and the date; updateTimeFrame and stepDate change only those, and updateStatsData
 * must then be called to query MediaStatusDao and replace latestData. The range is cut into day
 * buckets, or month buckets for a year, and each bucket counts deleted and kept decisions and sums
 * the sizes of the deleted ones.
 */
package com.example.photoswooper.ui.viewmodels

import com.example.photoswooper.data.database.MediaStatusDao
import com.example.photoswooper.data.models.MediaStatus
import com.example.photoswooper.data.uistates.StatsData
import com.example.photoswooper.data.uistates.StatsUiState
import com.example.photoswooper.data.uistates.TimeFrame
import java.util.Calendar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class StatsViewModel(private val mediaStatusDao: MediaStatusDao) {
    private val _uiState = MutableStateFlow(StatsUiState())
    val uiState = _uiState.asStateFlow()

    fun updateTimeFrame(timeFrame: TimeFrame) = _uiState.update { it.copy(timeFrame = timeFrame) }

    /** Moves the date by one time frame, back or forward. */
    fun stepDate(forward: Boolean) = _uiState.update {
        // Calendar.add clamps the day when needed; for example, one month on from 31 January lands
        // on the last day of February.
        val calendar = Calendar.getInstance().apply { timeInMillis = it.dateToFetchFromMillis }
        calendar.add(calendarField(it.timeFrame), if (forward) 1 else -1)
        it.copy(dateToFetchFromMillis = calendar.timeInMillis)
    }

    /**
     * Counts the decisions stored in the time frame that holds the chosen date: one entry per day,
     * or per month for a year.
     */
    suspend fun updateStatsData(startWeekOnMonday: Boolean) {
        val state = uiState.value
        val start = Calendar.getInstance().apply {
            // Set before the date and before the week arithmetic below, which depends on it.
            firstDayOfWeek = if (startWeekOnMonday) Calendar.MONDAY else Calendar.SUNDAY
            timeInMillis = state.dateToFetchFromMillis
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            when (state.timeFrame) {
                TimeFrame.DAY -> {}
                // Steps back to the start of the week; with a Monday start, a Wednesday gives (4 −
                // 2 + 7) % 7 = 2 days back, and the start day itself gives 0.
                TimeFrame.WEEK -> add(Calendar.DAY_OF_MONTH, -((get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7))
                TimeFrame.MONTH -> set(Calendar.DAY_OF_MONTH, 1)
                TimeFrame.YEAR -> set(Calendar.DAY_OF_YEAR, 1)
            }
        }
        // The end is the start of the next period and is excluded from the range.
        val end = (start.clone() as Calendar).apply { add(calendarField(state.timeFrame), 1) }
        val entities = mediaStatusDao.getModifiedBetween(start.timeInMillis, end.timeInMillis)
        // A year is split into months, and every other frame into days.
        val step = if (state.timeFrame == TimeFrame.YEAR) Calendar.MONTH else Calendar.DAY_OF_MONTH
        val data = mutableListOf<StatsData>()
        val bucket = start.clone() as Calendar
        // This yields 1 bucket for a day, 7 for a week, 28 to 31 for a month and 12 for a year.
        while (bucket.before(end)) {
            val from = bucket.timeInMillis
            bucket.add(step, 1)
            // Each bucket is half-open: it includes its start and excludes the next bucket's
            // start.
            val inBucket = entities.filter { it.dateModified >= from && it.dateModified < bucket.timeInMillis }
            val deleted = inBucket.filter { it.status == MediaStatus.DELETE }
            data.add(
                StatsData(
                    startMillis = from,
                    deleted = deleted.size,
                    kept = inBucket.count { it.status == MediaStatus.KEEP },
                    spaceFreed = deleted.sumOf { it.size }
                )
            )
        }
        _uiState.update { it.copy(latestData = data) }
    }

    private fun calendarField(timeFrame: TimeFrame) = when (timeFrame) {
        TimeFrame.DAY -> Calendar.DAY_OF_MONTH
        // The week field steps by exactly seven days, keeping the weekday.
        TimeFrame.WEEK -> Calendar.WEEK_OF_YEAR
        TimeFrame.MONTH -> Calendar.MONTH
        TimeFrame.YEAR -> Calendar.YEAR
    }
}
