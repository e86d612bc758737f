/*
 * Runs checkPermissions with the context and passes a callback that has the view model clear and
 * reload its media items.
 */
package com.example.photoswooper.ui.view

import android.content.Context
import com.example.photoswooper.checkPermissions
import com.example.photoswooper.ui.viewmodels.MainViewModel

suspend fun endOfPhotosCheckPermissions(
    context: Context,
    mainViewModel: MainViewModel
) {
    checkPermissions(context) {
        mainViewModel.resetAndGetNewMediaItems()
    }
}
