package com.example.photoswooper.ui.viewmodels

import android.net.Uri
import kotlinx.coroutines.CoroutineScope

/**
 * Passes the given URIs of deleted media on to [MainViewModel.onDeletion].
 */
class DeleteMarkedMediaTask(
    private val model: MainViewModel,
    private val uris: List<Uri>
){
    /**
     * The scope parameter goes unused; the URIs are forwarded exactly as given at construction.
     */
    suspend operator fun invoke(scope: CoroutineScope) = model.onDeletion(uris)
}
