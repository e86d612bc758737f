// Stand-in for the device's MediaStore, a host part that Robolectric lacks: a ContentProvider for
// the "media" authority that serves the photos and videos of one folder (its subfolders are the
// albums), runs the app's queries on them with SQLite, opens and deletes the files, and answers
// MediaStore.createDeleteRequest.
package com.example.photoswooper.stubs

import android.app.Activity
import android.app.PendingIntent
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.MediaStore.Files.FileColumns
import java.io.File
import java.net.URLConnection
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MediaStoreStub : ContentProvider() {
    private val database = SQLiteDatabase.create(null).apply {
        execSQL(
            "CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, mime_type TEXT, " +
                "media_type INTEGER, _size INTEGER, datetaken INTEGER, date_modified INTEGER, " +
                "width INTEGER, height INTEGER, bucket_display_name TEXT)"
        )
    }
    private var pendingDeletion = emptyList<Uri>()

    override fun onCreate() = true

    private fun load(folder: File) {
        folder.walkTopDown().filter { it.isFile }.sortedBy { it.path }.forEach { file ->
            val mimeType = URLConnection.guessContentTypeFromName(file.name)
                ?: if (file.extension.lowercase() == "mp4") "video/mp4" else return@forEach
            val mediaType = when (mimeType.substringBefore('/')) {
                "image" -> FileColumns.MEDIA_TYPE_IMAGE
                "video" -> FileColumns.MEDIA_TYPE_VIDEO
                else -> return@forEach
            }
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            if (mediaType == FileColumns.MEDIA_TYPE_IMAGE) BitmapFactory.decodeFile(file.path, bounds)
            database.insert("files", null, ContentValues().apply {
                put("_data", file.path)
                put("_display_name", file.name)
                put("mime_type", mimeType)
                put("media_type", mediaType)
                put("_size", file.length())
                put("datetaken", file.lastModified())
                put("date_modified", file.lastModified() / 1000)
                put("width", bounds.outWidth.coerceAtLeast(0))
                put("height", bounds.outHeight.coerceAtLeast(0))
                put("bucket_display_name", file.parentFile?.name)
            })
        }
    }

    /** The rows that a MediaStore uri names (external/file, external/images/media[/id], ...) and the selection. */
    private fun select(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Pair<String?, Array<String>> {
        val clauses = mutableListOf<String>()
        val args = mutableListOf<String>()
        when (uri.pathSegments.getOrNull(1)) {
            "images" -> FileColumns.MEDIA_TYPE_IMAGE
            "video" -> FileColumns.MEDIA_TYPE_VIDEO
            else -> null
        }?.let {
            clauses += "media_type = ?"
            args += it.toString()
        }
        uri.pathSegments.getOrNull(3)?.let {
            clauses += "_id = ?"
            args += it
        }
        selection?.let {
            clauses += "($it)"
            args += selectionArgs.orEmpty()
        }
        return clauses.joinToString(" AND ").ifEmpty { null } to args.toTypedArray()
    }

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?,
        selectionArgs: Array<out String>?, sortOrder: String?
    ): Cursor = select(uri, selection, selectionArgs).let { (where, args) ->
        database.query("files", projection, where, args, null, null, sortOrder)
    }

    private fun file(uri: Uri) = query(uri, arrayOf("_data", "mime_type"), null, null, null).use {
        if (it.moveToFirst()) File(it.getString(0)) to it.getString(1) else null
    }

    override fun getType(uri: Uri) = file(uri)?.second

    /**
     * Opens every file read-only whatever mode is asked, unlike the device's MediaStore, which
     * honours write modes such as "w".
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(uri)?.first ?: throw java.io.FileNotFoundException(uri.toString()),
            ParcelFileDescriptor.MODE_READ_ONLY)

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        query(uri, arrayOf("_data"), selection, selectionArgs, null).use {
            while (it.moveToNext()) File(it.getString(0)).delete()
        }
        return select(uri, selection, selectionArgs).let { (where, args) -> database.delete("files", where, args) }
    }

    /**
     * Inserts nothing and returns null, unlike the device's MediaStore, which adds a row and
     * returns its uri.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    /**
     * Changes no rows and returns 0, where the device's MediaStore updates the matching rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    /** MediaStore.createDeleteRequest: the intent that would ask the user; the host answers it. */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (method != "create_delete_request") return null
        @Suppress("DEPRECATION")
        val clipData = extras?.getParcelable<ClipData>("clip_data") ?: return null
        pendingDeletion = (0 until clipData.itemCount).map { clipData.getItemAt(it).uri }
        val intent = Intent("com.example.photoswooper.stubs.CONFIRM_DELETE")
        return Bundle().apply {
            // This pending intent asks the user nothing and deletes nothing, unlike the system's
            // confirmation screen; confirmDeleteRequest stands in for the user's answer.
            putParcelable("result", PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE))
        }
    }

    companion object {
        lateinit var current: MediaStoreStub

        /** Serves the photos and videos of [folder] as the device's MediaStore. */
        fun serve(folder: File): MediaStoreStub {
            current = Robolectric.setupContentProvider(MediaStoreStub::class.java, MediaStore.AUTHORITY)
            current.load(folder)
            return current
        }

        /** The host's part of the last delete request: the user agrees, the files go, the app is told. */
        fun confirmDeleteRequest(activity: Activity) {
            val request = shadowOf(activity).lastIntentSenderRequest
            current.pendingDeletion.forEach { current.delete(it, null, null) }
            shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null)
        }
    }
}
