/*
 * Registers a Room step from schema version 3 to 4 whose migrate body makes no database changes.
 */
package com.example.photoswooper.data.database

import android.content.ContentResolver

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class MIGRATION_3_4(
    val contentResolver: ContentResolver
): Migration(3,4){
    override fun migrate(db: SupportSQLiteDatabase) {
        //do nothing
    }
}
