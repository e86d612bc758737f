/*
 * Rebuilds mediaStatus from schema version 1 to 2: it creates a new table, copies the rows across,
 * drops the old table, then renames the new one into its place.
 */
package com.example.photoswooper.data.database

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

class MediaStatusDatabase_AutoMigration_1_2_Impl : Migration(1, 2) {
  override fun migrate(connection: SQLiteConnection) {
    // snoozedUntil is the only nullable column here, so every copied row gets NULL for it.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `_new_mediaStatus` (`fileHash` TEXT NOT NULL, `mediaStoreId` INTEGER NOT NULL, `status` TEXT NOT NULL, `size` INTEGER NOT NULL, `dateModified` INTEGER NOT NULL, `snoozedUntil` INTEGER, PRIMARY KEY(`mediaStoreId`, `fileHash`))")
    connection.execSQL("INSERT INTO `_new_mediaStatus` (`fileHash`,`mediaStoreId`,`status`,`size`,`dateModified`) SELECT `fileHash`,`mediaStoreId`,`status`,`size`,`dateModified` FROM `mediaStatus`")
    // The drop must come before the rename, because the name mediaStatus stays taken until the old
    // table is gone.
    connection.execSQL("DROP TABLE `mediaStatus`")
    connection.execSQL("ALTER TABLE `_new_mediaStatus` RENAME TO `mediaStatus`")
  }
}
