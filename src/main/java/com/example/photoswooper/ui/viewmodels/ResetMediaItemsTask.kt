package com.example.photoswooper.ui.viewmodels

/**
 * Callback handed to the permission check: reloads the media items from scratch.
 */
class ResetMediaItemsTask(private val model: MainViewModel) {
    /**
     * Suspends until the reset has run; the permission check awaits it through this call.
     */
    suspend operator fun invoke() = model.resetAndGetNewMediaItems()
}
