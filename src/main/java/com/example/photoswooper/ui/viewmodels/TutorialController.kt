/*
 * Runs one step of the in-app tutorial. It puts a card (icon, title, partly highlighted body) into
 * uiState, then suspends until the main view model's state or its bottom sheet shows the action
 * the card asks for, and then stores the next step index through DataStoreInterface. Steps 6 to 8
 * first hand a tab ordinal to onProceedWithAction, then wait on the sheet rather than on
 * MainUiState. An index above MAX_TUTORIAL_INDEX shows no card: it ends tutorial mode and expands
 * the sheet.
 */
package com.example.photoswooper.ui.viewmodels

import android.content.Context
import androidx.compose.material3.SheetValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import com.example.photoswooper.R
import com.example.photoswooper.data.IntPreference
import com.example.photoswooper.data.MAX_TUTORIAL_INDEX
import com.example.photoswooper.data.models.Media
import com.example.photoswooper.data.models.MediaStatus
import com.example.photoswooper.data.uistates.MainUiState
import com.example.photoswooper.data.uistates.TutorialUiState
import com.example.photoswooper.ui.view.TabIndex
import com.example.photoswooper.utils.DataStoreInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** Leads the user through the app, one card a step, each waiting for the action that it teaches. */
class TutorialController(private val dataStoreInterface: DataStoreInterface) {
    /**
     * Holds the card on screen; card() replaces the whole value rather than editing it.
     */
    private val _uiState = MutableStateFlow(TutorialUiState())
    val uiState = _uiState.asStateFlow()

    /**
     * Fire-and-forget: the write runs on a fresh IO scope, so this returns before the index is
     * stored and a read straight after may still see the old value.
     */
    fun updateTutorialIndex(index: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            dataStoreInterface.setIntSettingValue(index, IntPreference.TUTORIAL_INDEX.setting)
        }
    }

    /**
     * If the caller's coroutine is cancelled while a step is waiting, first() throws and the index
     * is not advanced, so the same step shows again next time.
     */
    suspend fun awaitUserInteractionAndControlTutorial(
        currentTutorialIndex: Int,
        mainViewModel: MainViewModel,
        context: Context,
        currentMedia: Media?,
        tertiary: Color,
        coroutineScope: CoroutineScope,
        onProceedWithAction: (Int) -> Unit,
        statsViewModel: StatsViewModel
    ) {
        if (currentTutorialIndex > MAX_TUTORIAL_INDEX) {
            // Launched in the screen's scope: the reload ends tutorial mode, which ends this effect
            coroutineScope.launch {
                EndTutorialTask(mainViewModel).invoke()
                // The launched coroutine's own scope is passed in, so the expand runs after the
                // tutorial has ended, in that order.
                ExpandBottomSheetTask(mainViewModel).invoke(this)
            }
            // Returns before updateTutorialIndex, so the stored index is left as it is once past
            // the last step.
            return
        }
        // For example, a type named PHOTO gives "photo"; with no current media the cards say
        // "item".
        val item = currentMedia?.type?.name?.lowercase() ?: "item"
        fun card(icon: Int, title: String, vararg body: String) {
            // Every other part of the body is highlighted
            val text = buildAnnotatedString {
                // Even positions are plain and odd positions are bold in the tertiary colour, so
                // ("Drag this photo to the ", "left", " to…") bolds only "left". Step 3 passes ""
                // first so that "Tap" lands on a highlighted position.
                body.forEachIndexed { index, part ->
                    if (index % 2 == 0) append(part)
                    else withStyle(SpanStyle(color = tertiary, fontWeight = FontWeight.Bold)) { append(part) }
                }
            }
            _uiState.value = TutorialUiState(icon, title, text)
        }
        // A StateFlow hands its current value to a new collector, so a condition that already
        // holds ends the step at once.
        suspend fun awaitState(predicate: (MainUiState) -> Boolean) = mainViewModel.uiState.first(predicate)
        // snapshotFlow turns the sheet's Compose state into a flow, and first() suspends until it
        // reaches the wanted value.
        suspend fun awaitSheet(value: SheetValue) = snapshotFlow {
            mainViewModel.bottomSheetScaffoldState.bottomSheetState.currentValue
        }.first { it == value }
        // Opened (if it is not yet), then closed again
        suspend fun awaitSheetOpenedAndClosed() {
            awaitSheet(SheetValue.Expanded)
            awaitSheet(SheetValue.PartiallyExpanded)
        }
        // Counts items with any status other than UNSET, whether DELETE, KEEP or another.
        fun decided(state: MainUiState) = state.mediaItems.count { it.status != MediaStatus.UNSET }

        when (currentTutorialIndex) {
            1 -> {
                card(MediaStatus.DELETE.iconDrawableId, "Swipe left to delete",
                    "Drag this $item to the ", "left", " to mark it for deletion. Nothing is deleted until you confirm it.")
                awaitState { state -> state.mediaItems.any { it.status == MediaStatus.DELETE } }
            }
            2 -> {
                card(MediaStatus.KEEP.iconDrawableId, "Swipe right to keep",
                    "Drag this $item to the ", "right", " to keep it. It will not be shown again.")
                awaitState { state -> state.mediaItems.any { it.status == MediaStatus.KEEP } }
            }
            3 -> {
                card(R.drawable.image, "Details and actions",
                    "", "Tap", " the $item to show its details and more actions, such as snooze.")
                awaitState { it.showInfoAndFloatingActionsRow }
            }
            4 -> {
                // Taken before the card shows; with 2 items decided, the step waits until the
                // count drops to 1 or fewer, which is what an undo does.
                val decidedBefore = decided(mainViewModel.uiState.value)
                card(R.drawable.undo, "Undo",
                    "Changed your mind? Press ", "undo", " in the bar at the bottom to take back your last swipe.")
                awaitState { decided(it) < decidedBefore }
            }
            5 -> {
                card(R.drawable.funnel, "Filter and sort",
                    "Press the ", "funnel", " to choose which photos and videos you see, and in which order.")
                awaitState { it.showFilterDialog }
            }
            6 -> {
                // The tab is chosen before the card appears, so the sheet opens on the tab the
                // card describes.
                onProceedWithAction(TabIndex.REVIEW.ordinal)
                card(R.drawable.check, "Review",
                    "Swipe the bar at the bottom ", "up", " to review the items marked for deletion and delete them.")
                awaitSheet(SheetValue.Expanded)
            }
            7 -> {
                onProceedWithAction(TabIndex.STATS.ordinal)
                card(R.drawable.chart, "Statistics",
                    "See how many items you have deleted and kept, and how much space you freed. ",
                    "Close", " the sheet to go on.")
                // If step 6 left the sheet expanded, the first wait returns at once and only the
                // close is awaited.
                awaitSheetOpenedAndClosed()
            }
            8 -> {
                onProceedWithAction(TabIndex.SETTINGS.ordinal)
                card(R.drawable.gear, "Settings",
                    "Open the sheet again to find the ", "settings", ", such as the number of photos per stack.")
                awaitSheet(SheetValue.Expanded)
            }
            else -> {
                // Reached by any index not in 1..8 and not above MAX_TUTORIAL_INDEX, including 0
                // and negatives.
                card(R.drawable.check, "All done",
                    "You are ready to use ${context.getString(R.string.app_name)}. ",
                    "Close", " the sheet to start swiping.")
                awaitSheetOpenedAndClosed()
            }
        }
        // The next step is stored, not shown; for example, finishing step 3 stores 4.
        updateTutorialIndex(currentTutorialIndex + 1)
    }
}
