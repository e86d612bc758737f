/*
 * Lists the on/off settings, each with its default, the key passed to DataStoreInterface, and the
 * string and icon resources the settings screen shows for it. The default is what the screens show
 * until the stored value has been read.
 */
package com.example.photoswooper.data

import com.example.photoswooper.R

enum class BooleanPreference(
    val default: Boolean,
    val setting: String,
    val title: Int,
    val icon: Int,
) {
    SKIP_REVIEW(
        default = false,
        setting = "skip_review",
        title = R.string.skip_review,
        icon = R.drawable.check
    ),
    REDUCE_ANIMATIONS(
        default = false,
        setting = "reduce_animations",
        title = R.string.reduce_animations,
        icon = R.drawable.paint_brush_broad
    ),
    STATISTICS_ENABLED(
        default = true,
        setting = "statistics_enabled",
        title = R.string.statistics_enabled,
        icon = R.drawable.chart
    ),
    START_WEEK_ON_MONDAY(
        default = true,
        setting = "start_week_on_monday",
        title = R.string.start_week_on_monday,
        icon = R.drawable.timer
    ),
}
