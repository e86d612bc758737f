/*
 * Review state: whether selection mode is on, and the chosen items.
 */
package com.example.photoswooper.data.uistates

import com.example.photoswooper.data.models.Media

data class ReviewUiState(
    val mediaSelectionEnabled: Boolean = false,
    val selectedMedia: Set<Media> = emptySet()
)
