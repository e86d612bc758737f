/*
 * Renders one tile of a staggered review grid: a thumbnail loaded from the item's uri, a photo or
 * video badge, and a check mark shown while the item is in the selected set. The class holds the
 * media list, the shared review UI state, the host View and both view models, and invoke is called
 * once per grid cell with an index into that list. Tap and long press each build an action object
 * from the same state, view and view models and call it at once. A LaunchedEffect keyed on the
 * selection restarts the tile's scale animation.
 */
package com.example.photoswooper.ui.view

import android.view.View
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.expandIn
import androidx.compose.animation.shrinkOut
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import coil3.compose.AsyncImage
import com.example.photoswooper.R
import com.example.photoswooper.data.models.Media
import com.example.photoswooper.data.models.MediaType
import com.example.photoswooper.data.uistates.ReviewUiState
import com.example.photoswooper.ui.viewmodels.MainViewModel
import com.example.photoswooper.ui.viewmodels.ReviewViewModel

/**
 * The UI state is passed as a State, so reading its value inside invoke subscribes the tile to
 * recompose when the selection or the selection mode changes.
 */
class ReviewItemContent(
    private val items: List<Media>,
    private val reviewUiStateDelegate: State<ReviewUiState>,
    private val view: View,
    private val reviewViewModel: ReviewViewModel,
    private val mainViewModel: MainViewModel
) {
    @Composable
    fun invoke(
        itemScope: LazyStaggeredGridItemScope,
        index: Int
    ) {
        // The index must lie within items; one out of range throws IndexOutOfBoundsException.
        val media = items[index]
        val coroutineScope = rememberCoroutineScope()
        // Remembered so the scale, starting at 1f (full size), survives recompositions of this
        // cell instead of resetting each time the state changes.
        val scale = remember { Animatable(1f) }
        // Keyed on the whole selected set, so the effect is cancelled and relaunched whenever any
        // item's selection changes, not only this one; it receives this item and the tile's scale.
        LaunchedEffect(reviewUiStateDelegate.value.selectedMedia) {
            runImageSelectAnimation(
                scope = coroutineScope,
                mediaItem = media,
                imageScale = scale,
                reviewUiStateDelegate = reviewUiStateDelegate
            )
        }
        // These labels are read out by accessibility services; in selection mode both gestures are
        // announced as selecting the item.
        val onClickLabel = if (reviewUiStateDelegate.value.mediaSelectionEnabled)
            stringResource(R.string.select_item)
        else
            stringResource(R.string.open_externally_desc)
        val onLongClickLabel = if (reviewUiStateDelegate.value.mediaSelectionEnabled)
            stringResource(R.string.select_item)
        else
            stringResource(R.string.enable_media_selection)
        // Clicks are handled on the outer box while the scale applies only to the inner box, so
        // the check mark keeps its size as the tile animates.
        Box(
            modifier = Modifier
                .combinedClickable(
                    onClickLabel = onClickLabel,
                    onLongClickLabel = onLongClickLabel,
                    onLongClick = {
                        ToggleSelectionAction(
                            mediaItem = media,
                            reviewViewModel = reviewViewModel,
                            reviewUiStateDelegate = reviewUiStateDelegate,
                            view = view
                        )()
                    },
                    onClick = {
                        SelectOrOpenInGalleryAction(
                            mediaItem = media,
                            reviewViewModel = reviewViewModel,
                            mainViewModel = mainViewModel,
                            reviewUiStateDelegate = reviewUiStateDelegate,
                            view = view
                        )()
                    },
                ),
            contentAlignment = Alignment.TopStart
        ) {
            Box(
                modifier = Modifier.scale(scale.value),
                contentAlignment = Alignment.TopStart
            ) {
                // The padding sits inside the scaled box, so it shrinks and grows with the
                // thumbnail.
                AsyncImage(
                    model = media.uri,
                    contentDescription = null,
                    modifier = Modifier.padding(
                        dimensionResource(R.dimen.padding_small)
                    ),
                    alignment = Alignment.Center,
                )
                // Any type other than PHOTO gets the video drawable. The description uses the
                // lowercased enum name, so PHOTO gives "This item is a photo". The shadow radius
                // is the icon size divided by 1.5; a 12dp icon would get an 8dp shadow.
                Icon(
                    painter = painterResource(
                        if (media.type == MediaType.PHOTO) R.drawable.image else R.drawable.video
                    ),
                    contentDescription = "This item is a ${media.type.toString().lowercase()}",
                    modifier = Modifier
                        .padding(dimensionResource(R.dimen.padding_medium))
                        .align(Alignment.BottomStart)
                        .size(dimensionResource(R.dimen.xsmall_icon))
                        .dropShadow(
                            shape = MaterialTheme.shapes.medium,
                            shadow = Shadow(
                                radius = dimensionResource(R.dimen.xsmall_icon) / 1.5f
                            )
                        ),
                    tint = Color.White
                )
            }
            // Visibility is recomputed on each recomposition through contains on the selected set,
            // so it depends on how Media defines equality. The same bouncy spring drives growing
            // out of the centre and shrinking back into it.
            AnimatedVisibility(
                visible = reviewUiStateDelegate.value
                    .selectedMedia.contains(media),
                modifier = Modifier.align(Alignment.BottomEnd),
                enter = expandIn(
                    animationSpec = spring(
                        stiffness = Spring.StiffnessMediumLow,
                        dampingRatio = Spring.DampingRatioMediumBouncy
                    ),
                    expandFrom = Alignment.Center
                ),
                exit = shrinkOut(
                    animationSpec = spring(
                        stiffness = Spring.StiffnessMediumLow,
                        dampingRatio = Spring.DampingRatioMediumBouncy
                    ),
                    shrinkTowards = Alignment.Center
                ),
                content = ComposableSingletonsReviewScreenKt.selectedCheckIcon
            )
        }
    }
}
