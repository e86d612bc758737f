package com.example.photoswooper.ui.viewmodels

import kotlinx.coroutines.CoroutineScope

/**
 * Runs the permission check, reloading the media items through [ResetMediaItemsTask]
 */
class PermissionCheckTask(private val model: MainViewModel) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The reset runs inside the permission check's callback, so it only happens as
        // checkPermissions invokes it.
        model.checkPermissions { ResetMediaItemsTask(model).invoke() }
    }
}
