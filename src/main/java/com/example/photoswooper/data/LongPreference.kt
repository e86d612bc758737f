package com.example.photoswooper.data

enum class LongPreference(
    val default: Long,
    val setting: String,
) {
    TUTORIAL_START_TIME(
        default = 0L,
        setting = "tutorial_start_time"
    ),
}
