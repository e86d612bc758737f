/*
 * Holds an editable copy of a MediaFilter in Compose state, together with album search text and
 * the album list, so the dialog recomposes on each edit; filterChanged compares the copy with the
 * filter the dialog started from.
 */
package com.example.photoswooper.ui.viewmodels

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.example.photoswooper.data.models.MediaFilter

/** The filter dialog's working copy of the filter that it was opened with. */
class FilterDialogViewModel(private val initialFilter: MediaFilter) {
    var filter by mutableStateOf(initialFilter)
    var albumSearch by mutableStateOf("")
    var albums by mutableStateOf(emptyList<String>())

    val filterChanged get() = filter != initialFilter

    /**
     * The search is trimmed and ignores case; a blank search matches every album.
     */
    val shownAlbums get() = albums.filter { it.contains(albumSearch.trim(), ignoreCase = true) }

    fun toggleAlbum(album: String) {
        filter = filter.copy(albums = if (album in filter.albums) filter.albums - album else filter.albums + album)
    }

    fun resetSort() {
        filter = filter.copy(sortField = MediaFilter().sortField, sortDirection = MediaFilter().sortDirection)
    }
}
