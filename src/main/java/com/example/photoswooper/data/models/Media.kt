package com.example.photoswooper.data.models

import android.net.Uri
import com.example.photoswooper.data.database.MediaEntity

/**
 * id is the MediaStore id; with fileHash it finds this item's stored decision. status starts
 * UNSET.
 */
data class Media(
    val id: Long,
    val uri: Uri,
    val type: MediaType,
    val fileHash: String,
    val size: Long,
    val dateTaken: Long,
    val title: String?,
    val album: String?,
    val resolution: String?,
    val status: MediaStatus = MediaStatus.UNSET,
    val decodingError: String? = null
) {
    /**
     * The decision as a database row, dated now (the swipe retention counts from it). The size is
     * only for the statistics' space freed, so it is stored only while statistics are enabled.
     */
    fun getMediaStatusEntity(statisticsEnabled: Boolean) = MediaEntity(
        fileHash = fileHash,
        mediaStoreId = id,
        status = status,
        type = type,
        size = if (statisticsEnabled) size else 0,
        dateModified = System.currentTimeMillis()
    )
}
