/*
 * Defines the Room database that holds one decision per media item at schema version 4, and how to
 * open it with the upgrades from versions 1, 2 and 3.
 */
package com.example.photoswooper.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

@Database(entities = [MediaEntity::class], version = 4, exportSchema = false)
abstract class MediaStatusDatabase : RoomDatabase() {
    abstract fun mediaStatusDao(): MediaStatusDao

    companion object {
        const val NAME = "media_status_database"

        /**
         * Upgrades run in order from the stored version. The 3 to 4 step is created here with the
         * content resolver. Room fails on open when it finds no path to version 4.
         */
        fun build(context: Context): MediaStatusDatabase =
            Room.databaseBuilder(context, MediaStatusDatabase::class.java, NAME)
                .addMigrations(
                    MediaStatusDatabase_AutoMigration_1_2_Impl(),
                    MIGRATION_2_3,
                    MIGRATION_3_4(context.contentResolver)
                )
                .build()
    }
}

/** Version 3 records the media type; rows from before it are taken as photos. */
val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(connection: SQLiteConnection) {
        // SQLite accepts a NOT NULL column in ALTER TABLE only when it has a default, and that
        // default also fills every existing row.
        connection.execSQL("ALTER TABLE `mediaStatus` ADD COLUMN `type` TEXT NOT NULL DEFAULT 'PHOTO'")
    }
}
