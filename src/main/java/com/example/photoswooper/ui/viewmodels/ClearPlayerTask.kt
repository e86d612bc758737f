package com.example.photoswooper.ui.viewmodels

import com.example.photoswooper.player
import kotlinx.coroutines.CoroutineScope

/**
 * Remove any media items from the player queue while the media items are being reset
 */
class ClearPlayerTask {
    /**
     * Acts on the shared player, so every queued item is removed, not just this screen's.
     */
    suspend operator fun invoke(scope : CoroutineScope) =  player.clearMediaItems()
}
