package com.example.photoswooper.data.uistates

/** One bar of the statistics: the decisions made in the period starting at [startMillis]. */
data class StatsData(
    val startMillis: Long,
    val deleted: Int,
    val kept: Int,
    val spaceFreed: Long
)

/**
 * The length of the period each StatsData bar covers.
 */
enum class TimeFrame { DAY, WEEK, MONTH, YEAR }

/**
 * dateToFetchFromMillis defaults to the time the state is made.
 */
data class StatsUiState(
    val timeFrame: TimeFrame = TimeFrame.WEEK,
    val dateToFetchFromMillis: Long = System.currentTimeMillis(),
    val latestData: List<StatsData> = emptyList()
)
