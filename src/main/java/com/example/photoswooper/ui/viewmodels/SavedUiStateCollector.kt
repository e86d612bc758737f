package com.example.photoswooper.ui.viewmodels

import com.example.photoswooper.data.uistates.MainUiState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

/**
 * Saves each emitted UiState, then waits 500 ms before taking the next one
 */
class SavedUiStateCollector(private val model: MainViewModel) : FlowCollector<MainUiState> {
    override suspend fun emit(value: MainUiState) {
        model.updateSavedUiState(value)
        // Throttles saving: while this delay runs, the collector takes no new state, so saves
        // happen at most once per 500 ms.
        delay(500)
    }
}
