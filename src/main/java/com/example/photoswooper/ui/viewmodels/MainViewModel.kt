/*
 * Runs the swipe stack. It loads a stack of items through ContentResolverInterface, records each
 * decision in MediaStatusDao, drives the shared player for videos, and asks the system to delete
 * marked files. uiState holds the list, the current index and the screen flags, and every change
 * to it is saved as JSON so the stack can be restored. A decision replaces the item, is stored,
 * and is pushed onto an undo stack; next then moves to the first undecided item and loads a fresh
 * stack only when nothing is left undecided or marked for deletion. Deletion is a round trip:
 * deleteMarkedMedia starts a system request, and onDeleteRequestResult resumes it.
 */
package com.example.photoswooper.ui.viewmodels

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import com.example.photoswooper.data.BooleanPreference
import com.example.photoswooper.data.IntPreference
import com.example.photoswooper.data.MAX_TUTORIAL_INDEX
import com.example.photoswooper.data.database.MediaEntity
import com.example.photoswooper.data.database.MediaStatusDao
import com.example.photoswooper.data.models.Media
import com.example.photoswooper.data.models.MediaFilter
import com.example.photoswooper.data.models.MediaStatus
import com.example.photoswooper.data.models.MediaType
import com.example.photoswooper.data.uistates.MainUiState
import com.example.photoswooper.hasMediaPermissions
import com.example.photoswooper.player
import com.example.photoswooper.utils.ContentResolverInterface
import com.example.photoswooper.utils.DELETE_FILE_GROUP_REQUEST_CODE
import com.example.photoswooper.utils.DELETE_FILE_REQUEST_CODE
import com.example.photoswooper.utils.DataStoreInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** The animation with which a new item, the floating actions and the tutorial card come in. */
val defaultEntryAnimationSpec: AnimationSpec<Float> = spring(
    dampingRatio = Spring.DampingRatioLowBouncy,
    stiffness = Spring.StiffnessMediumLow
)

/**
 * Data store keys for the saved filter JSON and the saved stack JSON.
 */
private const val SAVED_MEDIA_FILTER = "saved_media_filter"
private const val SAVED_UI_STATE = "saved_ui_state"
/**
 * 86,400,000 ms. Being a Long makes the products below Long too; for example, 30 days is
 * 2,592,000,000, which is more than an Int holds.
 */
private const val DAY_MILLIS = 24 * 60 * 60 * 1000L

class MainViewModel(
    private val activity: ComponentActivity,
    private val contentResolverInterface: ContentResolverInterface,
    val mediaStatusDao: MediaStatusDao,
    private val dataStoreInterface: DataStoreInterface
) {
    /**
     * Bound to the activity's lifecycle, so these coroutines end when the activity is destroyed.
     */
    private val scope = activity.lifecycleScope
    private val _uiState = MutableStateFlow(MainUiState())
    val uiState = _uiState.asStateFlow()
    private val _mediaFilter = MutableStateFlow(MediaFilter())
    val mediaFilter = _mediaFilter.asStateFlow()
    /**
     * Settings flows are read with first() when needed, so later changes take effect on the next
     * read.
     */
    val statisticsEnabled = dataStoreInterface.getBooleanSettingValue(BooleanPreference.STATISTICS_ENABLED.setting)
    private val reduceAnimations = dataStoreInterface.getBooleanSettingValue(BooleanPreference.REDUCE_ANIMATIONS.setting)

    /**
     * The thresholds are given in pixels, so dp values are scaled by density; at density 3, 56dp
     * is 168px. The hidden state is skipped, so the sheet stays at least partly expanded.
     */
    val bottomSheetScaffoldState = activity.resources.displayMetrics.density.let { density ->
        BottomSheetScaffoldState(
            SheetState(
                skipPartiallyExpanded = false,
                positionalThreshold = { 56 * density },
                velocityThreshold = { 125 * density },
                initialValue = SheetValue.PartiallyExpanded,
                skipHiddenState = true
            ),
            SnackbarHostState()
        )
    }
    /**
     * The current item's scale, brought back to 1 once its media has loaded or failed.
     */
    val animatedMediaScale = Animatable(1f)
    /**
     * Null for an empty list or when the index is past the end, which next uses once every item is
     * decided.
     */
    val currentMedia: Media?
        get() = uiState.value.let { it.mediaItems.getOrNull(it.currentIndex) }

    /** The indices of this stack's decisions, the latest last, for undo. */
    private val decisionIndices = ArrayDeque<Int>()
    /**
     * Held between the system request and its result, since the result carries only a request
     * code.
     */
    private var urisPendingDeletion = emptyList<Uri>()
    /**
     * Lets revertIsPlayingToBeforeTempPause resume only a video that was playing when a dialog
     * opened.
     */
    private var playingBeforeTempPause = false

    /**
     * Added to the shared player once, in init.
     */
    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            // The ready state counts as loaded only while the current item is a video.
            if (playbackState == Player.STATE_READY && currentMedia?.type == MediaType.VIDEO) onMediaLoaded()
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            // Height is 0 until the size is known, so there is no division by zero;
            // pixelWidthHeightRatio corrects for non-square pixels, for example 1440×1080 at 1.333
            // gives about 1.78.
            if (videoSize.height > 0) _uiState.update {
                it.copy(mediaAspectRatio = videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height)
            }
        }

        // Falls back to the plain message when no localized one exists.
        override fun onPlayerError(error: PlaybackException) = onMediaError(error.localizedMessage ?: error.message)
    }

    /**
     * The order matters: the saved filter is loaded before a stack is restored or fetched, and
     * collectors start only after that.
     */
    init {
        player.addListener(playerListener)
        scope.launch {
            updateMediaFilterFromDataStore()
            // If the saved stack cannot be restored, PermissionCheckTask runs in this same
            // coroutine.
            if (!restoreSavedUiState()) PermissionCheckTask(this@MainViewModel).invoke(this)
            // Collecting a StateFlow never completes, so the filter collector needs its own child
            // coroutine for the next line to run.
            launch { mediaFilter.collect(MediaFilterCollector(this@MainViewModel)) }
            // Each uiState change goes to SavedUiStateCollector; this call suspends for the rest
            // of the scope's life.
            uiState.collect(SavedUiStateCollector(this@MainViewModel))
        }
    }

    /**
     * With permissions already granted, onGranted runs at once; otherwise the state is flagged and
     * the top-level request takes over.
     */
    suspend fun checkPermissions(onGranted: suspend () -> Unit) {
        if (hasMediaPermissions(activity)) {
            onGranted()
        } else {
            updatePermissionsGranted(false)
            // Fully qualified to call the top-level function, not this method of the same name.
            com.example.photoswooper.checkPermissions(activity, onGranted)
        }
    }

    fun updatePermissionsGranted(granted: Boolean) = _uiState.update { it.copy(permissionsGranted = granted) }

    /**
     * Opens the system details page for this package, where the user can grant permissions by
     * hand.
     */
    fun navigateToAppSettingsForPermissions(context: Context) = context.startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
    )

    /**
     * Loads a new stack: at most "photos per stack" items of the filter that have no decision on
     * record, or whose decision has expired. The tutorial's stack takes any items of the default
     * filter.
     */
    suspend fun resetAndGetNewMediaItems() {
        // Without permissions nothing is fetched and the UI is flagged instead.
        if (!hasMediaPermissions(activity)) {
            updatePermissionsGranted(false)
            return
        }
        val tutorialMode = storedTutorialMode()
        // Empties the list and sets fetchingMedia before the fetch, which also stops
        // updateSavedUiState from saving a half-loaded stack.
        _uiState.update {
            it.copy(
                permissionsGranted = true, fetchingMedia = true, tutorialMode = tutorialMode,
                mediaItems = emptyList(), currentIndex = 0, mediaReady = false
            )
        }
        // Player calls are made on the main thread.
        withContext(Dispatchers.Main) { ClearPlayerTask().invoke(this) }
        // Undo history belongs to the old stack, so it is cleared with it.
        decisionIndices.clear()
        val stackSize = dataStoreInterface.getIntSettingValue(IntPreference.NUM_PHOTOS_PER_STACK.setting).first()
        val retentionDays = dataStoreInterface
            .getIntSettingValue(IntPreference.NO_DAYS_TO_REMEMBER_SWIPES.setting).first()
        val now = System.currentTimeMillis()
        // The tutorial ignores the user's filter.
        val filter = if (tutorialMode) MediaFilter() else mediaFilter.value
        val items = withContext(Dispatchers.IO) {
            // The predicate runs on the IO dispatcher: the tutorial accepts every item; otherwise
            // an item passes if it has no stored record or its record has expired.
            contentResolverInterface.getMedia(filter, stackSize) { media ->
                tutorialMode || mediaStatusDao.find(media.id, media.fileHash)
                    .let { it == null || decisionExpired(it, now, retentionDays) }
            }
        }
        _uiState.update { it.copy(mediaItems = items, fetchingMedia = false) }
        // Points the player at the new first item.
        onCurrentMediaChanged()
    }

    /**
     * A stored index from 1 to MAX_TUTORIAL_INDEX means the tutorial is active; any other value
     * means it is not.
     */
    private suspend fun storedTutorialMode() =
        dataStoreInterface.getIntSettingValue(IntPreference.TUTORIAL_INDEX.setting).first() in 1..MAX_TUTORIAL_INDEX

    /** A snooze ends at its time; any other decision after the retention days, if they are set. */
    private fun decisionExpired(entity: MediaEntity, now: Long, retentionDays: Int) =
        entity.snoozedUntil?.let { it <= now }
            ?: (retentionDays > 0 && entity.dateModified < now - retentionDays * DAY_MILLIS)

    /**
     * Returns true only when a saved stack was restored; false makes init run the permission check
     * instead.
     */
    private suspend fun restoreSavedUiState(): Boolean {
        val saved = dataStoreInterface.getStringSettingValue(SAVED_UI_STATE).first()
        // An empty saved string, or missing permissions, ends the restore.
        if (saved.isEmpty() || !hasMediaPermissions(activity)) return false
        val json = JSONObject(saved)
        // Ids come back in their saved order.
        val ids = json.getJSONArray("ids").let { array -> (0 until array.length()).map { array.getLong(it) } }
        val tutorialMode = json.getBoolean("tutorialMode")
        // A tutorial restarted or ended since: the stack is loaded afresh
        if (tutorialMode != storedTutorialMode()) return false
        val items = withContext(Dispatchers.IO) {
            // Statuses are re-read from the database; tutorial items all restart as UNSET, since
            // their decisions were never stored.
            contentResolverInterface.getMediaByIds(ids).map { media ->
                val status = if (tutorialMode) null else mediaStatusDao.find(media.id, media.fileHash)?.status
                media.copy(status = status ?: MediaStatus.UNSET)
            }
        }
        // If none of the saved items are found, a fresh stack is loaded instead.
        if (items.isEmpty()) return false
        _uiState.update {
            it.copy(
                permissionsGranted = true, tutorialMode = tutorialMode, mediaItems = items,
                currentIndex = json.getInt("currentIndex").coerceAtMost(items.size)
            )
        }
        // Sets up the player for the restored current item.
        onCurrentMediaChanged()
        return true
    }

    suspend fun updateSavedUiState(state: MainUiState) {
        // Nothing is saved while fetching or unless permissions are granted, so a restore never
        // sees an empty or partial stack.
        if (state.fetchingMedia || state.permissionsGranted != true) return
        dataStoreInterface.setStringSettingValue(
            JSONObject()
                .put("currentIndex", state.currentIndex)
                .put("tutorialMode", state.tutorialMode)
                .put("ids", JSONArray(state.mediaItems.map { it.id }))
                .toString(),
            SAVED_UI_STATE
        )
    }

    suspend fun updateMediaFilterFromDataStore() {
        val saved = dataStoreInterface.getStringSettingValue(SAVED_MEDIA_FILTER).first()
        // With nothing saved, the default filter is used.
        _mediaFilter.value = if (saved.isEmpty()) MediaFilter() else MediaFilter.fromJson(saved)
    }

    suspend fun updateSavedMediaFilter(filter: MediaFilter) =
        dataStoreInterface.setStringSettingValue(filter.toJson(), SAVED_MEDIA_FILTER)

    fun updateMediaFilter(newFilter: MediaFilter, filterModeChanged: Boolean) {
        _mediaFilter.value = newFilter
        // A changed filter mode loads a new stack; otherwise only playback paused for the dialog
        // is resumed.
        if (filterModeChanged) scope.launch { resetAndGetNewMediaItems() }
        else revertIsPlayingToBeforeTempPause()
    }

    fun toggleFilterDialog(show: Boolean) {
        // Closing the dialog does not resume playback here; updateMediaFilter does that when the
        // stack is kept.
        if (show) tempPause()
        _uiState.update { it.copy(showFilterDialog = show) }
    }

    /** Pauses a playing video while a dialog is open. */
    fun tempPause() {
        // Records whether playback was wanted, so revert resumes only a video that was playing.
        playingBeforeTempPause = player.playWhenReady
        player.pause()
    }

    fun revertIsPlayingToBeforeTempPause() {
        if (playingBeforeTempPause) player.play()
    }

    fun toggleInfoAndFloatingActionsRow() =
        _uiState.update { it.copy(showInfoAndFloatingActionsRow = !it.showInfoAndFloatingActionsRow) }

    fun toggleInfo() = _uiState.update { it.copy(showInfo = !it.showInfo) }

    fun expandBottomSheet(scope: CoroutineScope) {
        // expand suspends until the sheet has moved, so it runs in the caller's coroutine scope.
        scope.launch { bottomSheetScaffoldState.bottomSheetState.expand() }
    }

    fun onMediaLoaded() {
        _uiState.update { it.copy(mediaReady = true) }
        // animateTo needs a frame clock, which AndroidUiDispatcher.Main supplies; with reduced
        // animations the scale jumps straight to 1.
        scope.launch(AndroidUiDispatcher.Main) {
            if (reduceAnimations.first()) animatedMediaScale.snapTo(1f)
            else animatedMediaScale.animateTo(1f, defaultEntryAnimationSpec)
        }
    }

    fun onMediaError(message: String?) {
        val index = uiState.value.currentIndex
        // The error text is stored on the current item, and mediaReady is set so the screen stops
        // waiting for a load.
        currentMedia?.let { replaceItem(index, it.copy(decodingError = message ?: "Unknown error")) }
        _uiState.update { it.copy(mediaReady = true) }
        scope.launch { animatedMediaScale.snapTo(1f) }
    }

    private fun replaceItem(index: Int, media: Media) = _uiState.update {
        // A new list replaces the old one, so the state flow sees a changed value.
        it.copy(mediaItems = it.mediaItems.toMutableList().also { items -> items[index] = media })
    }

    /** Stores an item's decision in the database, unless it is the tutorial's. */
    private suspend fun storeDecision(media: Media, snoozeLength: Long = 0) {
        // Tutorial decisions never reach the database.
        if (uiState.value.tutorialMode) return
        if (media.status == MediaStatus.SNOOZE) {
            // Snoozes go through MarkItemTask, given the snooze length in milliseconds.
            MarkItemTask(flowOf(snoozeLength), this, media).invoke(scope)
        } else {
            // The statistics setting is passed when building the database entity.
            mediaStatusDao.update(media.getMediaStatusEntity(statisticsEnabled.first()))
        }
    }

    /** Decides the current item, in the list and in the database. */
    private suspend fun decide(media: Media, snoozeLength: Long = 0) {
        // The index is read before the suspending store, so the decision lands on the item that
        // was current when it was made.
        val index = uiState.value.currentIndex
        storeDecision(media, snoozeLength)
        replaceItem(index, media)
        // The undo history records where the decision was made.
        decisionIndices.addLast(index)
    }

    suspend fun markItem(status: MediaStatus) {
        // Unlike snooze, this does not move on; the caller calls next.
        currentMedia?.let { decide(it.copy(status = status)) }
    }

    /** Snoozes the current item until now plus [days], then moves on. */
    fun snooze(days: Int) = scope.launch {
        // For example, 3 days snoozes for 259,200,000 ms.
        currentMedia?.let { decide(it.copy(status = MediaStatus.SNOOZE), days * DAY_MILLIS) }
        next()
    }

    /**
     * Moves to the first undecided item from the current one on (the screen may have sought it
     * already), else past the end. Once every item is decided and none is marked for deletion,
     * the next stack is loaded.
     */
    suspend fun next() {
        // The search includes the current index; for statuses [KEEP, UNSET, DELETE, UNSET] and
        // index 2, the result is 3, and with no UNSET item left it is the list size.
        _uiState.update { state ->
            val items = state.mediaItems
            state.copy(currentIndex = (state.currentIndex until items.size)
                .firstOrNull { items[it].status == MediaStatus.UNSET } ?: items.size)
        }
        val items = uiState.value.mediaItems
        // Items still marked DELETE keep the stack in place for review, so a new stack loads only
        // when every item is kept or snoozed.
        if (items.none { it.status == MediaStatus.UNSET || it.status == MediaStatus.DELETE }) {
            // In the view model's scope: the reload removes the swiped item's view and its effects
            scope.launch { resetAndGetNewMediaItems() }
        } else {
            onCurrentMediaChanged()
        }
    }

    /** Takes back the latest decision, in the list and in the database, and shows that item. */
    fun undo() = scope.launch {
        // With nothing to undo, this does nothing.
        val index = decisionIndices.removeLastOrNull() ?: return@launch
        val media = uiState.value.mediaItems[index]
        // The stored record is removed, so the item counts as undecided again.
        if (!uiState.value.tutorialMode) mediaStatusDao.delete(media.getMediaStatusEntity(false))
        replaceItem(index, media.copy(status = MediaStatus.UNSET))
        // Moves back to the restored item so it is shown next.
        _uiState.update { it.copy(currentIndex = index) }
        onCurrentMediaChanged()
    }

    /** Keeps these items after all: they were marked for deletion. */
    fun keep(mediaItems: Collection<Media>) = scope.launch {
        for (media in mediaItems) {
            // indexOf compares whole items, so an item whose entry in the list has changed since
            // it was selected is not found and is skipped.
            val index = uiState.value.mediaItems.indexOf(media)
            if (index < 0) continue
            val kept = media.copy(status = MediaStatus.KEEP)
            // Outside the tutorial, the KEEP decision replaces the DELETE one in the database.
            storeDecision(kept)
            replaceItem(index, kept)
        }
    }

    /** Called during composition: moves to the first undecided item, if there is one. */
    fun seekToUnsetItemOrFalse(): Boolean {
        // The player update suspends, so it is launched rather than run during composition.
        val index = uiState.value.mediaItems.indexOfFirst { it.status == MediaStatus.UNSET }
        if (index < 0) return false
        _uiState.update { it.copy(currentIndex = index) }
        scope.launch { onCurrentMediaChanged() }
        return true
    }

    /**
     * The whole switch runs on the main thread; mediaReady stays false until the listener or an
     * error reports in.
     */
    private suspend fun onCurrentMediaChanged() = withContext(Dispatchers.Main) {
        _uiState.update { it.copy(mediaReady = false) }
        val media = currentMedia
        // A video without a decoding error is loaded and looped; anything else clears the player,
        // so the previous video stops.
        if (media?.type == MediaType.VIDEO && media.decodingError == null) {
            player.setMediaItem(MediaItem.fromUri(media.uri))
            player.repeatMode = Player.REPEAT_MODE_ONE
            player.playWhenReady = true
            player.prepare()
        } else {
            player.clearMediaItems()
        }
    }

    /**
     * The read grant lets the gallery app open the content URI.
     */
    fun openInGalleryApp(media: Media) = activity.startActivity(
        Intent(Intent.ACTION_VIEW)
            .setDataAndType(media.uri, if (media.type == MediaType.PHOTO) "image/*" else "video/*")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    )

    /**
     * Asks the system to delete every item marked for deletion; MainActivity hands the answer to
     * [onDeleteRequestResult].
     */
    fun deleteMarkedMedia() {
        val uris = uiState.value.mediaItems.filter { it.status == MediaStatus.DELETE }.map { it.uri }
        if (uris.isEmpty()) return
        urisPendingDeletion = uris
        // From API 30, one system request covers every file and answers with the group request
        // code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.startIntentSenderForResult(
                contentResolverInterface.createDeleteRequest(uris), DELETE_FILE_GROUP_REQUEST_CODE,
                null, 0, 0, 0
            )
        } else scope.launch {
            val consentRequest = withContext(Dispatchers.IO) {
                contentResolverInterface.deleteOrGetConsentRequest(uris)
            }
            // A null request means no consent was needed and the deletion task runs now; otherwise
            // the returned request is shown to the user.
            if (consentRequest == null) DeleteMarkedMediaTask(this@MainViewModel, uris).invoke(this)
            else activity.startIntentSenderForResult(consentRequest, DELETE_FILE_REQUEST_CODE, null, 0, 0, 0)
        }
    }

    fun onDeleteRequestResult(requestCode: Int, confirmed: Boolean) {
        // A refusal changes nothing, and the items stay marked.
        if (!confirmed) return
        when (requestCode) {
            // The URIs saved before the request are used, since the result does not carry them.
            DELETE_FILE_GROUP_REQUEST_CODE -> scope.launch {
                DeleteMarkedMediaTask(this@MainViewModel, urisPendingDeletion).invoke(this)
            }
            // One file was allowed: try the rest again
            DELETE_FILE_REQUEST_CODE -> deleteMarkedMedia()
        }
    }

    /** The files are gone: their decisions are dated to now, and the next stack is loaded. */
    suspend fun onDeletion(uris: List<Uri>) {
        // Only items whose URIs were deleted are stored again; in the tutorial storeDecision
        // stores nothing.
        uiState.value.mediaItems.filter { it.uri in uris }.forEach { storeDecision(it) }
        ResetAfterDeletionTask(this).invoke()
    }
}
