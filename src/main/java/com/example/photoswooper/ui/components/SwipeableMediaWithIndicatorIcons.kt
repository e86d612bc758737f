/*
 * Displays one photo or video that can be dragged horizontally between the Left, Center and Right
 * anchors of DragAnchors, or zoomed and panned with pinch and double-tap gestures. The drag offset
 * drives the media's fade and shrink and the opacity of the keep and delete indicators behind it.
 * Target-anchor changes go to showSwipeHints and settled anchors go to handleSwipeAnchor. Zoom is
 * held in scale and newOffset and animated into a graphics layer alongside the drag offset, and
 * dragging is attached only while scale is exactly 1.
 */
package com.example.photoswooper.ui.components

import android.content.res.Resources
import android.view.HapticFeedbackConstants
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateOffsetAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.AnchoredDraggableDefaults
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.DraggableAnchors
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.anchoredDraggable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.media3.ui.compose.PlayerSurface
import androidx.media3.ui.compose.SURFACE_TYPE_TEXTURE_VIEW
import coil3.ImageLoader
import coil3.compose.AsyncImage
import com.example.photoswooper.R
import com.example.photoswooper.data.BooleanPreference
import com.example.photoswooper.data.models.Media
import com.example.photoswooper.data.models.MediaStatus
import com.example.photoswooper.data.models.MediaType
import com.example.photoswooper.dataStore
import com.example.photoswooper.player
import com.example.photoswooper.ui.viewmodels.MainViewModel
import com.example.photoswooper.ui.viewmodels.defaultEntryAnimationSpec
import com.example.photoswooper.utils.DataStoreInterface
import kotlin.math.abs
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal val resetZoomIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.arrows_out_simple),
        contentDescription = stringResource(R.string.reset_zoom)
    )
}

/**
 * Both hint texts are capped at 96dp, the minimum width of each IndicatorIconRow column. They are
 * coloured to match the keep (primary) and delete (error) icon highlights.
 */
internal val releaseToKeepText: @Composable AnimatedVisibilityScope.() -> Unit = {
    Text(
        text = "Release to keep",
        color = MaterialTheme.colorScheme.primary,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.labelMedium,
        modifier = Modifier.widthIn(max = 96.dp)
    )
}

internal val releaseToDeleteText: @Composable AnimatedVisibilityScope.() -> Unit = {
    Text(
        text = "Release to mark for deletion",
        color = MaterialTheme.colorScheme.error,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.labelMedium,
        modifier = Modifier.widthIn(max = 96.dp)
    )
}

@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
@Composable
fun SwipeableMediaWithIndicatorIcons(
    media: Media,
    viewModel: MainViewModel,
    imageLoader: ImageLoader,
    modifier: Modifier = Modifier
) {
    val view = LocalView.current
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    // Load settings
    val reduceAnimation = DataStoreInterface(context.dataStore)
        .getBooleanSettingValue(BooleanPreference.REDUCE_ANIMATIONS.setting)
        .collectAsState(false)
    // Read for mediaItems, currentIndex, mediaReady and mediaAspectRatio; a new uiState value
    // recomposes this function.
    val uiState by viewModel.uiState.collectAsState()

    // Mutable UI state tracking

    // Note the `try` because the current media index can be out of range
    var currentMediaItem: Media? = null
    // On an out-of-range index the catch leaves currentMediaItem null. A null item is treated
    // below as having no decoding error, so the normal media view is shown.
    try {
        currentMediaItem = uiState.mediaItems[uiState.currentIndex]
    } catch (e: IndexOutOfBoundsException) {
    }
    // Survives recreation and starts at 0; it is handed to performMediaChangeHaptic together with
    // the media.
    val cachedMediaId = rememberSaveable { mutableLongStateOf(0) }
    // Media opacity, written only by the drag effect when animations are not reduced; it starts
    // fully opaque.
    var alpha by remember { mutableFloatStateOf(1f) }
    // Starts at 0, so the keep and delete icons stay hidden until a drag moves the media.
    var indicatorIconsAlpha by remember { mutableFloatStateOf(0f) }
    // Passed to showSwipeHints as MutableState holders rather than as plain values.
    val displayDeleteHint = remember { mutableStateOf(false) }
    val displayKeepHint = remember { mutableStateOf(false) }

    // Zoom offsets
    val scale = remember { mutableFloatStateOf(1f) }
    // Target pan offset. The animated offset follows it, so each assignment glides rather than
    // jumps.
    val newOffset = remember { mutableStateOf(Offset.Zero) }
    val offset = animateOffsetAsState(newOffset.value)
    val animatedScale = animateFloatAsState(
        targetValue = scale.floatValue,
    )
    // Tests the target scale, not the animated one. As a result, the indicator row, dragging and
    // the reset button switch as soon as a zoom starts or ends, before the scale animation
    // finishes.
    val isUnzoomedState = scale.floatValue == 1f
    // Goes from 0 to 1 while zoomed, growing the reset-zoom button in with the entry animation
    // spec.
    val animatedFabState by animateFloatAsState(
        targetValue = if (isUnzoomedState) 0f else 1f,
        animationSpec = defaultEntryAnimationSpec
    )

    // Restarts whenever mediaReady changes but only acts when it becomes true. The haptic call is
    // launched in the composable's own scope, so a later restart of this effect does not cancel
    // it.
    LaunchedEffect(uiState.mediaReady) {
        if (uiState.mediaReady) {
            coroutineScope.launch {
                performMediaChangeHaptic(media, view, cachedMediaId)
            }
        }
    }

    // Remembered once, starting at Center with each anchor at its DragAnchors offset. It is also
    // the key of the two collectors below, so they start only once as well.
    val state = remember {
        AnchoredDraggableState(
            initialValue = DragAnchors.Center,
            anchors = DraggableAnchors {
                DragAnchors.Left at DragAnchors.Left.offset
                DragAnchors.Center at DragAnchors.Center.offset
                DragAnchors.Right at DragAnchors.Right.offset
            }
        )
    }

    // targetValue changes as a drag crosses an anchor's threshold; collectLatest cancels a
    // still-running showSwipeHints call when a newer target arrives.
    LaunchedEffect(state) {
        snapshotFlow { state.targetValue }.collectLatest { targetValue ->
            showSwipeHints(viewModel, view, state, displayDeleteHint, displayKeepHint, targetValue)
        }
    }

    // settledValue changes only once a drag or fling comes to rest on an anchor, and that anchor
    // is passed to handleSwipeAnchor.
    LaunchedEffect(state) {
        snapshotFlow { state.settledValue }.collectLatest {
            handleSwipeAnchor(viewModel, state, it)
        }
    }

    // Keyed on the drag offset, so it reruns on each offset change. Let d be the distance from
    // centre and R the Right offset. Media scale is 1.25 - d/R/2 clamped to 0.80..1: d = 0 or d =
    // R/2 gives 1, and d = R gives 0.75, clamped to 0.80. The fade is 3 × (1 - d/R clamped to
    // 0..1): 3 at rest, 1 at d = 2R/3 and 0 at d = R. Both are skipped when animations are
    // reduced, and the scale also waits for mediaReady.
    LaunchedEffect(state.requireOffset()) {
        if (reduceAnimation.value.not()) {
            if (uiState.mediaReady) {
                viewModel.animatedMediaScale.snapTo(
                    // Shrink the media as it is dragged away from the centre,
                    //  - clamped between its fixed min (80%) and max (100%)
                    targetValue = (1.25f - abs(state.requireOffset()) / DragAnchors.Right.offset / 2f)
                        .coerceIn(0.80f, 1f)
                )
            }
            // Only fade media if the animations are enabled
            alpha = 3 * (1f - abs(state.requireOffset()) / DragAnchors.Right.offset)
                .coerceIn(0f, 1f)
        }

        // Runs whatever the animation setting: 2 × (d/R clamped to 0..1), giving 0 at rest, 1 at d
        // = R/2 and 2 at d = R.
        indicatorIconsAlpha = 2 * (abs(state.requireOffset()) / DragAnchors.Right.offset)
            .coerceIn(0f, 1f)
    }

    // Children are drawn in order, so the indicator icons and the spinner lie beneath the media,
    // and the reset-zoom button sits on top.
    Box(contentAlignment = Alignment.Center) {
        if (isUnzoomedState) {
            IndicatorIconRow(
                currentAnchor = state.targetValue,
                displayKeepHint = displayKeepHint.value,
                displayDeleteHint = displayDeleteHint.value,
                modifier = Modifier.alpha(indicatorIconsAlpha)
            )
        }

        if (!uiState.mediaReady) {
            CircularProgressIndicator()
        }

        // The three pointerInput blocks are keyed on Unit and never restart, so they read and
        // write scale and newOffset through their state holders rather than through captured
        // values.
        var mainModifier = modifier
            .fillMaxSize()
            .alpha(alpha)
            .clipToBounds()
            .pointerInput(Unit) {
                // Scale is clamped to 1..5. Because the layer scales from its top-left corner,
                // adding centroid × (old scale - new scale) keeps the point under the fingers
                // fixed. Example: zooming from 1 to 2 at centroid (100, 100) with no pan adds
                // (-100, -100), and 100 × 2 - 100 = 100.
                detectTransformGestures { centroid, pan, zoom, _ ->
                    val previousScale = scale.floatValue
                    val newScale =
                        (scale.floatValue * zoom).coerceIn(1f, 5f)

                    newOffset.value += (pan + (centroid * (previousScale - newScale)))
                    scale.floatValue = newScale
                }
            }
            .pointerInput(Unit) {
                // A double-tap while unzoomed sets scale 2 and a target offset of half the tap
                // position; for example, a tap at (400, 600) targets (200, 300). Otherwise it
                // returns to scale 1.
                detectTapGestures(
                    onDoubleTap = { offset ->
                        if (scale.floatValue == 1f) {
                            scale.floatValue = 2f
                            newOffset.value = offset / scale.floatValue
                        } else {
                            scale.floatValue = 1f
                        }
                    }
                )
            }
            .pointerInput(Unit) {
                // Single taps toggle the info and floating actions row. Double-taps reset the zoom
                // when scale is above 1. Otherwise they zoom to 2 with an offset built from the
                // negated tap position, the screen width / 25, and the number after the last × in
                // media.resolution / 25 (0 when there is no resolution).
                detectTapGestures(
                    onDoubleTap = {
                        if (scale.floatValue > 1f) {
                            scale.floatValue = 1f
                        } else {
                            scale.floatValue = 2f
                            val offset = Offset(
                                -it.x - Resources.getSystem().displayMetrics.widthPixels / 25f,
                                -it.y + (media.resolution?.substringAfterLast(delimiter = "\u00D7")?.toFloat()
                                    ?: 0f) / 25f
                            )
                            newOffset.value = offset
                        }
                    },
                    onTap = { viewModel.toggleInfoAndFloatingActionsRow() }
                )
            }
            .graphicsLayer {
                // Combines the animated zoom with both offsets: horizontal translation is the pan
                // offset plus the anchored drag offset, which is what moves the media during a
                // swipe. The top-left origin matches the offset maths in the transform gesture.
                scaleX = animatedScale.value
                scaleY = animatedScale.value
                translationX = offset.value.x + state.requireOffset()
                translationY = offset.value.y
                transformOrigin = TransformOrigin(0f, 0f)
            }

        // Enable AnchoredDraggable if unzoomed, otherwise revert to panning
        if (isUnzoomedState) {
            // Assigned on each composition while unzoomed, so any pan left over from zooming
            // animates back to zero once scale returns to 1. The drag modifier is added only here,
            // so there is no anchored dragging while zoomed. A fling settles onto its anchor with
            // a 100 ms tween.
            newOffset.value = Offset.Zero
            mainModifier = mainModifier.anchoredDraggable(
                state = state,
                orientation = Orientation.Horizontal,
                flingBehavior = AnchoredDraggableDefaults.flingBehavior(
                    state = state,
                    animationSpec = tween(100)
                )
            )
        }

        // Carries the gestures, fade, clipping and layer, while the inner box applies the
        // drag-driven scale from animatedMediaScale.
        Box(
            modifier = mainModifier,
            contentAlignment = Alignment.Center
        ) {
            // Top-start alignment so that translations are measured from the media's corner
            Box(
                modifier = Modifier.scale(viewModel.animatedMediaScale.value),
                contentAlignment = Alignment.TopStart
            ) {
                // Read from the list item at currentIndex, not from the media parameter. A
                // non-null error replaces the media with the message below.
                val mediaError = currentMediaItem?.decodingError

                if (mediaError == null) {
                    when (media.type) {
                        MediaType.PHOTO -> {
                            // Load results are reported to the view model. On failure the
                            // localised message is preferred, falling back to the plain message,
                            // which may itself be null.
                            AsyncImage(
                                model = media.uri,
                                contentDescription = null, // Decorative
                                imageLoader = imageLoader,
                                modifier = Modifier.fillMaxSize(),
                                onSuccess = {
                                    viewModel.onMediaLoaded()
                                },
                                onError = {
                                    viewModel.onMediaError(
                                        it.result.throwable.localizedMessage
                                            ?: it.result.throwable.message
                                    )
                                },
                                contentScale = ContentScale.Fit
                            )
                        }

                        MediaType.VIDEO -> {
                            // Videos draw from the shared player, sized to the aspect ratio held
                            // in uiState.
                            PlayerSurface(
                                player = player,
                                modifier = Modifier
                                    .aspectRatio(uiState.mediaAspectRatio)
                                    .fillMaxSize(),
                                surfaceType = SURFACE_TYPE_TEXTURE_VIEW
                            )
                        }
                    }
                } else {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The error itself is set in a monospace span after a plain lead-in line.
                        val annotatedErrorMessage = buildAnnotatedString {
                            append("PhotoSwooper was unable to load this file with error:\n")
                            withStyle(SpanStyle(fontFamily = FontFamily.Monospace)) {
                                append(mediaError)
                            }
                        }

                        Text(
                            text = annotatedErrorMessage,
                            color = MaterialTheme.colorScheme.error,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyMedium
                        )

                        viewModel.currentMedia?.let {
                            // A size of 0 on viewModel.currentMedia adds a bold line pointing to
                            // an empty file.
                            if (it.size == 0L) {
                                Text(
                                    text = "This was likely because the file is empty",
                                    modifier = Modifier.padding(top =
                                    dimensionResource(R.dimen.padding_large)),
                                    color = MaterialTheme.colorScheme.error,
                                    fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Center,
                                    style = MaterialTheme.typography.bodyMedium
                                )
                            }
                        }
                    }
                }
            }
        }

        // Shown only while zoomed. Setting scale to 1 brings back the indicator icons and
        // dragging, and the pan offset is cleared on the next composition.
        if (!isUnzoomedState) {
            FloatingActionButton(
                onClick = { scale.floatValue = 1f },
                modifier = Modifier
                    .scale(animatedFabState)
                    .padding(dimensionResource(R.dimen.padding_medium))
                    .align(Alignment.BottomEnd),
                content = resetZoomIcon
            )
        }
    }
}

/**
 * Draws the keep indicator at the row's left edge and the delete indicator at its right, each
 * column at least 96dp wide, so dragging the media right uncovers keep and dragging it left
 * uncovers delete. Colours follow the target anchor: Right highlights keep in primary and dims
 * delete to surface, Left highlights delete in error and dims keep, and Center shows both in
 * surfaceVariant. Hint labels expand and shrink with a low-bounce spring.
 */
@OptIn(ExperimentalAnimationApi::class)
@Composable
private fun IndicatorIconRow(
    currentAnchor: DragAnchors,
    displayKeepHint: Boolean,
    displayDeleteHint: Boolean,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.widthIn(min = 96.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            val keepIconDrawable = painterResource(MediaStatus.KEEP.iconDrawableId)
            val keepIconTargetColour = when (currentAnchor) {
                DragAnchors.Right -> MaterialTheme.colorScheme.primary
                DragAnchors.Center -> MaterialTheme.colorScheme.surfaceVariant
                DragAnchors.Left -> MaterialTheme.colorScheme.surface
            }
            val keepIconColour by animateColorAsState(
                targetValue = keepIconTargetColour,
                label = "keepIconColour"
            )

            // Only the keep icon carries animateContentSize; both icons use the medium icon size.
            Icon(
                painter = keepIconDrawable,
                contentDescription = null, // Decorative
                modifier = Modifier
                    .size(dimensionResource(R.dimen.medium_icon))
                    .animateContentSize(),
                tint = keepIconColour,
            )

            AnimatedVisibility(
                visible = displayKeepHint,
                enter = expandVertically(
                    spring(
                        stiffness = Spring.StiffnessMediumLow,
                        dampingRatio = Spring.DampingRatioLowBouncy
                    )
                ),
                exit = shrinkVertically(
                    spring(
                        stiffness = Spring.StiffnessMediumLow,
                        dampingRatio = Spring.DampingRatioLowBouncy
                    )
                ),
                label = "keepHint",
                content = releaseToKeepText
            )
        }

        Column(
            modifier = Modifier.widthIn(min = 96.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            val deleteIconDrawable = painterResource(MediaStatus.DELETE.iconDrawableId)
            val deleteIconTargetColour = when (currentAnchor) {
                DragAnchors.Right -> MaterialTheme.colorScheme.surface
                DragAnchors.Center -> MaterialTheme.colorScheme.surfaceVariant
                DragAnchors.Left -> MaterialTheme.colorScheme.error
            }
            val deleteIconColour by animateColorAsState(
                targetValue = deleteIconTargetColour,
                label = "deleteIconColour"
            )

            Icon(
                painter = deleteIconDrawable,
                contentDescription = null, // Decorative
                modifier = Modifier.size(dimensionResource(R.dimen.medium_icon)),
                tint = deleteIconColour
            )

            AnimatedVisibility(
                visible = displayDeleteHint,
                enter = expandVertically(
                    spring(
                        stiffness = Spring.StiffnessMediumLow,
                        dampingRatio = Spring.DampingRatioLowBouncy
                    )
                ),
                exit = shrinkVertically(
                    spring(
                        stiffness = Spring.StiffnessMediumLow,
                        dampingRatio = Spring.DampingRatioLowBouncy
                    )
                ),
                label = "deleteHint",
                content = releaseToDeleteText
            )
        }
    }
}
