/*
 * Settings that hold a Long, each with the name it is stored under.
 */
package com.example.photoswooper.data

enum class LongPreference(
    val setting: String,
) {
    TUTORIAL_START_TIME(
        setting = "tutorial_start_time"
    ),
}
