/*
 * Defines the Room row for the mediaStatus table, holding a media item's status, type, size,
 * modification time and optional snooze time.
 */
package com.example.photoswooper.data.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import com.example.photoswooper.data.models.MediaStatus
import com.example.photoswooper.data.models.MediaType

/**
 * The key is the pair, so one MediaStore id with a different hash makes a separate row, while
 * repeating both values conflicts with the existing row.
 */
@Entity(tableName = "mediaStatus", primaryKeys = ["mediaStoreId","fileHash"])
data class MediaEntity (
    val fileHash: String,

    val mediaStoreId: Long,
    @ColumnInfo(name = "status") val status: MediaStatus,
    @ColumnInfo(name = "type") val type: MediaType,
    @ColumnInfo(name = "size") val size: Long,
    @ColumnInfo(name = "dateModified") val dateModified: Long,
    @ColumnInfo(name = "snoozedUntil") val snoozedUntil: Long? = null
)
