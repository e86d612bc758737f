/*
 * Room access to the mediaStatus table: store or remove one decision, look one up by file, and
 * list the decisions made in a time range.
 */
package com.example.photoswooper.data.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface MediaStatusDao {
    /** Stores the decision, replacing an earlier one for the same file. */
    @Upsert
    suspend fun update(mediaEntity: MediaEntity)

    @Delete
    suspend fun delete(mediaEntity: MediaEntity)

    /**
     * Both the MediaStore id and the hash must match, so a different file under a reused id
     * returns null.
     */
    @Query("SELECT * FROM mediaStatus WHERE mediaStoreId = :mediaStoreId AND fileHash = :fileHash")
    suspend fun find(mediaStoreId: Long, fileHash: String): MediaEntity?

    @Query("SELECT * FROM mediaStatus WHERE dateModified >= :fromMillis AND dateModified < :toMillis")
    suspend fun getModifiedBetween(fromMillis: Long, toMillis: Long): List<MediaEntity>
}
