package com.example.photoswooper.ui.viewmodels

/**
 * After media items are deleted from the device,
 * these changes need to be reflected in the list of items stored in the app.
 */
class ResetAfterDeletionTask(private val model: MainViewModel) {
    /**
     * Suspends until the reload finishes, so callers see the refreshed list afterward.
     */
    suspend operator fun invoke() = model.resetAndGetNewMediaItems()
}
