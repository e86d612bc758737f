/*
 * Suspends while the view model clears and reloads its media items.
 */
package com.example.photoswooper.ui.view

import com.example.photoswooper.ui.viewmodels.MainViewModel

suspend fun mainScreenResetMediaItems(
    mainViewModel: MainViewModel
) {
    mainViewModel.resetAndGetNewMediaItems()
}
