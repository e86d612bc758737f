/*
 * Reads photos and videos from MediaStore, turns each row into a Media carrying a SHA-256 hash of
 * its content, and deletes files either as one system request or one at a time. getMedia,
 * getMediaByIds and getAlbums all query the same external files table. The first two share a
 * projection whose column order readMedia reads by index. Deleting one at a time stops at the
 * first file that needs consent, so files after it in the list are not attempted.
 */
package com.example.photoswooper.utils

import android.app.RecoverableSecurityException
import android.content.ContentResolver
import android.content.ContentUris
import android.content.IntentSender
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.MediaStore.MediaColumns
import androidx.annotation.RequiresApi
import com.example.photoswooper.data.models.Media
import com.example.photoswooper.data.models.MediaFilter
import com.example.photoswooper.data.models.MediaType
import com.example.photoswooper.data.models.SORT_FIELDS
import java.io.InputStream
import java.security.MessageDigest

val DELETE_FILE_GROUP_REQUEST_CODE: Int = 100
val DELETE_FILE_REQUEST_CODE: Int = 102
/** SHA-256 of the whole stream, in hex. */
fun calculateMediaHash(fileInputStream: InputStream): String {
	val digest = MessageDigest.getInstance("SHA-256")
	// Reads 64 KiB at a time, so large videos are hashed without being held in memory; read
	// returns -1 only at the end of the stream.
	val buffer = ByteArray(64 * 1024)
	while (true) {
		val read = fileInputStream.read(buffer)
		if (read < 0) break
		digest.update(buffer, 0, read)
	}
	// Each byte becomes two lowercase hex digits, and a negative byte such as -1 gives "ff", so
	// the result is always 64 characters.
	return digest.digest().joinToString("") { "%02x".format(it) }
}

/** The app's access to the device's photos and videos, through MediaStore. */
class ContentResolverInterface(private val contentResolver: ContentResolver) {
	private val filesUri = MediaStore.Files.getContentUri("external")
	/**
	 * readMedia reads these columns by position, 0 through 8, so reordering them means changing
	 * its indexes too.
	 */
	private val projection = arrayOf(
		MediaColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE, MediaColumns.DISPLAY_NAME,
		MediaColumns.SIZE, MediaColumns.DATE_TAKEN, MediaColumns.DATE_MODIFIED, MediaColumns.WIDTH,
		MediaColumns.HEIGHT, MediaColumns.BUCKET_DISPLAY_NAME
	)

	/**
	 * Pairs SORT_FIELDS with these columns by position. A sortField outside the resulting map
	 * makes getValue in getMedia throw.
	 */
	private val sortColumns = SORT_FIELDS.zip(
		listOf(MediaColumns.DATE_TAKEN, MediaColumns.DATE_MODIFIED, MediaColumns.SIZE)
	).toMap()

	/**
	 * The items that the filter selects, in its order, each hashed; [accept] decides which of them
	 * are taken, until [limit] are.
	 */
	suspend fun getMedia(filter: MediaFilter, limit: Int, accept: suspend (Media) -> Boolean): List<Media> {
		val types = filter.mediaTypes.map { mediaStoreType(it).toString() }
		// Builds one placeholder per type; two types give "IN (?, ?)".
		var selection = "${MediaStore.Files.FileColumns.MEDIA_TYPE} IN (${types.joinToString { "?" }})"
		if (filter.albums.isNotEmpty()) {
			selection += " AND ${MediaColumns.BUCKET_DISPLAY_NAME} IN (${filter.albums.joinToString { "?" }})"
		}
		val direction = if (filter.sortDirection == "ascending") "ASC" else "DESC"
		val media = mutableListOf<Media>()
		// The arguments list types first and then albums, matching the order of the placeholders.
		// Ties on the sort column are broken by _ID in the same direction, so the order is
		// repeatable.
		contentResolver.query(
			filesUri, projection, selection, (types + filter.albums).toTypedArray(),
			"${sortColumns.getValue(filter.sortField)} $direction, ${MediaColumns._ID} $direction"
		)?.use { cursor ->
			while (media.size < limit && cursor.moveToNext()) {
				// Rows of any other media type are skipped and do not count toward the limit.
				val item = readMedia(cursor) ?: continue
				if (accept(item)) media.add(item)
			}
		}
		return media
	}

	/** The items with these ids that still exist, in the given order. */
	fun getMediaByIds(ids: List<Long>): List<Media> {
		if (ids.isEmpty()) return emptyList()
		val found = mutableMapOf<Long, Media>()
		contentResolver.query(
			filesUri, projection, "${MediaColumns._ID} IN (${ids.joinToString { "?" }})",
			ids.map { it.toString() }.toTypedArray(), null
		)?.use { cursor ->
			while (cursor.moveToNext()) readMedia(cursor)?.let { found[it.id] = it }
		}
		// Mapping over ids restores the caller's order and drops ids that no longer exist; an id
		// given twice appears twice.
		return ids.mapNotNull { found[it] }
	}

	/** The names of the folders that hold photos or videos. */
	fun getAlbums(): List<String> {
		// The sorted set removes duplicate folder names and returns them in alphabetical order.
		val albums = sortedSetOf<String>()
		contentResolver.query(
			filesUri, arrayOf(MediaColumns.BUCKET_DISPLAY_NAME),
			"${MediaStore.Files.FileColumns.MEDIA_TYPE} IN (?,?)",
			MediaType.entries.map { mediaStoreType(it).toString() }.toTypedArray(), null
		)?.use { cursor ->
			while (cursor.moveToNext()) cursor.getString(0)?.let { albums.add(it) }
		}
		return albums.toList()
	}

	/** The system's request to the user to delete all these files at once. */
	@RequiresApi(Build.VERSION_CODES.R)
	fun createDeleteRequest(uris: List<Uri>): IntentSender =
		MediaStore.createDeleteRequest(contentResolver, uris).intentSender

	/**
	 * Deletes the files one by one; stops at the first file that needs the user's consent and
	 * returns the request for it.
	 */
	fun deleteOrGetConsentRequest(uris: List<Uri>): IntentSender? {
		for (uri in uris) {
			try {
				contentResolver.delete(uri, null, null)
			} catch (e: RecoverableSecurityException) {
				// Files before this one are already deleted.
				return e.userAction.actionIntent.intentSender
			}
		}
		return null
	}

	private fun mediaStoreType(type: MediaType) = when (type) {
		MediaType.PHOTO -> MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
		MediaType.VIDEO -> MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
	}

	private fun readMedia(cursor: android.database.Cursor): Media? {
		val id = cursor.getLong(0)
		val type = when (cursor.getInt(1)) {
			MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE -> MediaType.PHOTO
			MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO -> MediaType.VIDEO
			else -> return null
		}
		val uri = ContentUris.withAppendedId(
			if (type == MediaType.PHOTO) MediaStore.Images.Media.EXTERNAL_CONTENT_URI
			else MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
			id
		)
		val width = cursor.getInt(6)
		val height = cursor.getInt(7)
		return Media(
			id = id,
			uri = uri,
			type = type,
			fileHash = try {
				// A file that cannot be opened or read gets an empty hash instead of failing the
				// whole query.
				contentResolver.openInputStream(uri)?.use(::calculateMediaHash) ?: ""
			} catch (e: Exception) {
				""
			},
			size = cursor.getLong(3),
			dateTaken = if (cursor.isNull(4)) cursor.getLong(5) * 1000 else cursor.getLong(4),
			title = cursor.getString(2),
			album = cursor.getString(8),
			resolution = if (width > 0 && height > 0) "$width\u00D7$height" else null
		)
	}
}
