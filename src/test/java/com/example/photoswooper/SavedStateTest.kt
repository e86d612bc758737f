/*
 * Robolectric tests of state that must survive an activity recreation and a database upgrade. One
 * test swipes, recreates and checks the current item and statuses. The other writes a version 1
 * database file by hand before launch and then reads the migrated row through the DAO.
 */
package com.example.photoswooper

import android.database.sqlite.SQLiteDatabase
import com.example.photoswooper.data.database.MediaStatusDatabase
import com.example.photoswooper.data.models.MediaStatus
import com.example.photoswooper.data.models.MediaType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class SavedStateTest : AppTest() {
    @Test
    fun theStackAndCurrentItemComeBackAfterRecreation() {
        photo("first", daysAgo = 1)
        photo("second", daysAgo = 2)
        photo("third", daysAgo = 3)
        launch()
        // Marks first for deletion, so second becomes the current item.
        swipe(left = true)
        pass(1000)
        scenario.recreate()
        scenario.onActivity { activity = it }
        waitFor { currentName == "second.png" }
        assertEquals(listOf("first.png", "second.png", "third.png"), uiState.mediaItems.map { it.title })
        // The decision made before recreation is kept on the item, not reset.
        assertEquals(MediaStatus.DELETE, uiState.mediaItems[0].status)
    }

    @Test
    fun aVersion1DatabaseOpensAtVersion4WithItsRows() {
        photo("first", daysAgo = 1)
        val file = context.getDatabasePath(MediaStatusDatabase.NAME).apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            // A version 1 table keyed by fileHash has no type or snoozedUntil column.
            it.execSQL(
                "CREATE TABLE mediaStatus (fileHash TEXT NOT NULL, mediaStoreId INTEGER NOT NULL, " +
                    "status TEXT NOT NULL, size INTEGER NOT NULL, dateModified INTEGER NOT NULL, PRIMARY KEY(fileHash))"
            )
            it.execSQL("INSERT INTO mediaStatus VALUES ('abc', 7, 'KEEP', 1234, 5678)")
            // Sets the file's version to 1, so opening it at launch must upgrade it.
            it.version = 1
        }
        launch()
        val row = runBlocking { viewModel.mediaStatusDao.find(7, "abc")!! }
        // The old values survive, the new type column reads PHOTO and snoozedUntil reads null.
        assertEquals(listOf(MediaStatus.KEEP, MediaType.PHOTO, 1234L, 5678L, null), listOf(row.status, row.type, row.size, row.dateModified, row.snoozedUntil))
        assertEquals(4, activity.database.openHelper.readableDatabase.version)
    }
}
