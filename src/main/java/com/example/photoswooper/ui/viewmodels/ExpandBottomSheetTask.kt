package com.example.photoswooper.ui.viewmodels

import kotlinx.coroutines.CoroutineScope

/**
 * At the end of the tutorial, partially expand the bottom sheet
 */
class ExpandBottomSheetTask(private val model: MainViewModel) {
    /**
     * Suspends until the partial-expand animation ends; the scope parameter goes unused.
     */
    suspend operator fun invoke(scope : CoroutineScope) =
        model.bottomSheetScaffoldState.bottomSheetState.partialExpand()
}
