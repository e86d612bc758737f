/*
 * Enumerates integer settings, each carrying a default value, a setting key string, a string
 * resource for its title and a drawable resource for its icon.
 */
package com.example.photoswooper.data

import com.example.photoswooper.R

enum class IntPreference(
    val default: Int,
    val setting: String,
    val title: Int,
    val icon: Int,
){
    NUM_PHOTOS_PER_STACK(
        default = 30,
        setting = "num_photos_per_stack",
        title = R.string.num_photos_per_stack,
        icon = R.drawable.images
    ),
    NO_DAYS_TO_REMEMBER_SWIPES(
        default = 0,
        setting = "no_days_to_remember_swipes",
        title = R.string.swipe_retention_time,
        icon = R.drawable.timer
    ),

    /**
     * Its title reuses the app name string, and it shares its icon with NUM_PHOTOS_PER_STACK.
     */
    TUTORIAL_INDEX(
        default = 0,
        setting = "tutorial_index",
        title = R.string.app_name,
        icon = R.drawable.images
    ),
}
