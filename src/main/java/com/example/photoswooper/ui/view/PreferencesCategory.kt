/*
 * Lists the preference categories, each pairing resource IDs for a title string, a description
 * string and an icon drawable.
 */
package com.example.photoswooper.ui.view

import com.example.photoswooper.R

enum class PreferencesCategory(
    val titleStringId: Int, val descriptionStringId: Int, val iconDrawableId: Int
) {
    BEHAVIOUR(
        R.string.prefs_behaviour_title, R.string.prefs_behaviour_desc,
        R.drawable.navigation_arrow
    ),
    APPEARANCE(
        R.string.prefs_appearance_title, R.string.prefs_appearance_desc,
        R.drawable.paint_brush_broad
    ),
    /**
     * Unlike the other entries, this title uses the general statistics string rather than a prefs_
     * one.
     */
    STATISTICS(
        R.string.statistics, R.string.prefs_statistics_desc, R.drawable.chart
    )
}
