/*
 * A snapshot of the main screen's state. InfoRow reads currentIndex as a zero-based index into
 * mediaItems, and permissionsGranted has three states.
 */
package com.example.photoswooper.data.uistates

import com.example.photoswooper.data.models.Media

data class MainUiState(
    val mediaItems: List<Media> = emptyList(),
    val currentIndex: Int = 0,
    val mediaReady: Boolean = false,
    val mediaAspectRatio: Float = 1f,
    val tutorialMode: Boolean = false,
    val showFilterDialog: Boolean = false,
    /** Null until the first check has run. */
    val permissionsGranted: Boolean? = null,
    val fetchingMedia: Boolean = false,
    val showInfoAndFloatingActionsRow: Boolean = false,
    val showInfo: Boolean = false
)
