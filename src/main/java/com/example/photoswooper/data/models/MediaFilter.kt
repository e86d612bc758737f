/*
 * Holds which media types and folders to include and how to sort them, and converts the filter to
 * a JSON string and back.
 */
package com.example.photoswooper.data.models

import org.json.JSONArray
import org.json.JSONObject

/** Values in the raw form that DropdownFilterChip turns into labels, e.g. "date_taken". */
val SORT_FIELDS = arrayOf("date_taken", "date_modified", "size")
/**
 * The first entry of each array is the default, both for a new filter and when a stored value is
 * not recognised.
 */
val SORT_DIRECTIONS = arrayOf("descending", "ascending")

data class MediaFilter(
    val mediaTypes: Set<MediaType> = MediaType.entries.toSet(),
    val sortField: String = SORT_FIELDS[0],
    val sortDirection: String = SORT_DIRECTIONS[0],
    /** The folders (MediaStore buckets) to take items from; empty means every folder. */
    val albums: Set<String> = emptySet()
) {
    // Types are stored by enum name and albums as a plain array.
    fun toJson(): String = JSONObject()
        .put("mediaTypes", JSONArray(mediaTypes.map { it.name }))
        .put("sortField", sortField)
        .put("sortDirection", sortDirection)
        .put("albums", JSONArray(albums.toList()))
        .toString()

    companion object {
        // Every key must be present: a missing one makes getJSONArray or getString throw
        // JSONException, and a type name that is not a MediaType makes valueOf throw. A stored
        // sortField of "name" comes back as "date_taken".
        fun fromJson(json: String): MediaFilter {
            val obj = JSONObject(json)
            fun JSONArray.strings() = (0 until length()).map { getString(it) }
            return MediaFilter(
                mediaTypes = obj.getJSONArray("mediaTypes").strings().map { MediaType.valueOf(it) }.toSet(),
                sortField = obj.getString("sortField").takeIf { it in SORT_FIELDS } ?: SORT_FIELDS[0],
                sortDirection = obj.getString("sortDirection").takeIf { it in SORT_DIRECTIONS } ?: SORT_DIRECTIONS[0],
                albums = obj.getJSONArray("albums").strings().toSet()
            )
        }
    }
}
