package com.example.photoswooper.ui.viewmodels

import com.example.photoswooper.data.models.MediaFilter
import kotlinx.coroutines.flow.FlowCollector

/**
 * Whenever the media filter changes, save the new filter
 */
class MediaFilterCollector(private val model: MainViewModel) : FlowCollector<MediaFilter> {
    override suspend fun emit(value: MediaFilter) {
        // Runs for every emitted filter, including one equal to the last, unless the flow itself
        // filters duplicates.
        model.updateSavedMediaFilter(value)
    }
}
