/*
 * Gives one clock-tick haptic per newly shown media, caching its id so repeated calls for the same
 * media stay silent.
 */
package com.example.photoswooper.ui.components

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.runtime.MutableLongState
import com.example.photoswooper.data.models.Media

fun performMediaChangeHaptic(media: Media, view: View, cachedMediaId: MutableLongState) {
    if (cachedMediaId.longValue != media.id) {
        cachedMediaId.longValue = media.id
        view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
    }
}
