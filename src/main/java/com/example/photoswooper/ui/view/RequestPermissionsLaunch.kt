/*
 * Marks permissions as granted and then reloads media items on the main dispatcher, so
 * non-suspending code such as a callback can call it.
 */
package com.example.photoswooper.ui.view

import com.example.photoswooper.ui.viewmodels.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun requestPermissionsLaunch(
    mainViewModel: MainViewModel
) {
    // A new scope is made on each call and the returned Job is dropped, so callers can neither
    // cancel nor await this work.
    CoroutineScope(Dispatchers.Main).launch {
        mainViewModel.updatePermissionsGranted(true)
        // Starts only after updatePermissionsGranted has returned, because both calls run one
        // after the other in the same coroutine.
        mainViewModel.resetAndGetNewMediaItems()
    }
}
