/*
 * Exposes the image-select animation as an internal entry point that takes the scope, item, scale
 * animatable and review state.
 */
package com.example.photoswooper.ui.view

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.State
import com.example.photoswooper.data.models.Media
import com.example.photoswooper.data.uistates.ReviewUiState
import kotlinx.coroutines.CoroutineScope

/**
 * Adds no logic; passes each argument unchanged to animateImageSelect and returns its result.
 */
internal fun runImageSelectAnimation(
    scope: CoroutineScope,
    mediaItem: Media,
    imageScale: Animatable<Float, AnimationVector1D>,
    reviewUiStateDelegate: State<ReviewUiState>
) = animateImageSelect(scope, mediaItem, imageScale, reviewUiStateDelegate)
