package com.example.photoswooper.ui.viewmodels

/**
 * Once the tutorial has been completed by the user, we need to go back to their saved filter
 * and query the app for new media items to show.
 */
class EndTutorialTask(private val model: MainViewModel) {
    suspend operator fun invoke(){
        // The saved filter must be restored before the reset, or the reload would still use the
        // tutorial's filter.
        model.updateMediaFilterFromDataStore()
        model.resetAndGetNewMediaItems()
    }
}
