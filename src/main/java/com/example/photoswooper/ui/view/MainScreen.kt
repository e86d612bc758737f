/*
 * Builds the app's main screen from MainViewModel's UI state and DataStore settings. A centre area
 * shows, in priority order, a permission request, a loading indicator, the current swipeable item,
 * an end-of-media screen or a fallback, all under a bottom sheet that holds the action bar and
 * tabbed content. Tutorial mode adds a LaunchedEffect driven by TutorialController and an overlay
 * card. The stored tutorial index decides where the card sits, whether the sheet peeks and how the
 * centre is padded. The sheet tab index is one shared state written by the tutorial, the tabs and
 * the review buttons, and the measured action bar height feeds the sheet's peek height.
 */
package com.example.photoswooper.ui.view

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import coil3.ImageLoader
import com.example.photoswooper.R
import com.example.photoswooper.checkPermissions
import com.example.photoswooper.dataStore
import com.example.photoswooper.data.BooleanPreference
import com.example.photoswooper.data.IntPreference
import com.example.photoswooper.data.models.MediaStatus
import com.example.photoswooper.ui.components.ActionBar
import com.example.photoswooper.ui.components.FilterDialog
import com.example.photoswooper.ui.components.FloatingActionsRow
import com.example.photoswooper.ui.components.InfoRow
import com.example.photoswooper.ui.components.ReviewDeletedButton
import com.example.photoswooper.ui.components.SwipeableMediaWithIndicatorIcons
import com.example.photoswooper.ui.components.tiny.AnimatedExpandCollapseIcon
import com.example.photoswooper.ui.viewmodels.FilterDialogViewModel
import com.example.photoswooper.ui.viewmodels.MainViewModel
import com.example.photoswooper.ui.viewmodels.StatsViewModel
import com.example.photoswooper.ui.viewmodels.TutorialController
import com.example.photoswooper.ui.viewmodels.defaultEntryAnimationSpec
import com.example.photoswooper.utils.DataStoreInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Recomposes whenever any collected flow emits, so every value derived below, such as deleteCount
 * and currentMedia, is recomputed from the latest UI state rather than stored. skipReview is only
 * passed on to the action bar and the review button.
 */
@Composable
fun MainScreen(
    statsViewModel: StatsViewModel,
    mainViewModel: MainViewModel,
    imageLoader: ImageLoader,
    skipReview: Boolean
) {
    val context = LocalContext.current
    val view = LocalView.current
    val density = LocalDensity.current
    // This scope is tied to the composition and runs the action bar height animation and the
    // review tab navigation.
    val coroutineScope = rememberCoroutineScope()

    // A new DataStoreInterface is built on each recomposition and the settings flows below are
    // read through it, while the remembered TutorialController keeps the instance from its first
    // composition.
    val dataStoreInterface = DataStoreInterface(context.dataStore)

    // Until DataStore emits its first value, animations count as not reduced.
    val reduceAnimations by dataStoreInterface.getBooleanSettingValue(BooleanPreference.REDUCE_ANIMATIONS.setting)
        .collectAsState(false)
    // Remembered so the controller and its uiState survive recompositions.
    val tutorialController = remember { TutorialController(dataStoreInterface) }
    val tutorialUiState = tutorialController.uiState.collectAsState()
    // Reads as 1 until DataStore emits, so before the first emission the sheet does not peek, the
    // centre pads for the navigation bar and the tutorial card sits at the top.
    val tutorialIndex by dataStoreInterface.getIntSettingValue(IntPreference.TUTORIAL_INDEX.setting)
        .collectAsState(initial = 1)
    val mainUiState = mainViewModel.uiState.collectAsState()

    // Counts items marked for deletion; for example, statuses DELETE, UNSET and DELETE give 2. A
    // count above zero is what makes the fallback show the review button instead of the reset
    // button.
    val deleteCount = mainUiState.value.mediaItems.count { it.status == MediaStatus.DELETE }

    // Null when currentIndex lies outside mediaItems, such as index 0 on an empty list, so the
    // branches and the overlay below can treat "no item" as one case.
    val currentMedia = try {
        mainUiState.value.mediaItems[mainUiState.value.currentIndex]
    } catch (e: IndexOutOfBoundsException) {
        null
    }

    // Holds the action bar's measured height in dp as a plain Float. It starts at 0, so the
    // sheet's peek grows from nothing once the bar is first laid out.
    val actionBarHeight = remember { Animatable(0F) }

    // Kept across configuration changes and starts on the review tab. The tutorial callback, the
    // tab row and navigateToReviewScreen all write it.
    val sheetContentTabIndex = rememberSaveable { mutableIntStateOf(TabIndex.REVIEW.ordinal) }

    if (mainUiState.value.tutorialMode) {
        // Read here because MaterialTheme's colour scheme can only be read during composition, not
        // inside the effect's coroutine.
        val tertiary = MaterialTheme.colorScheme.tertiary
        // Keyed on tutorialIndex, so each index change cancels the running coroutine and starts a
        // new one for the new step. Leaving tutorial mode removes the effect and cancels it as
        // well.
        LaunchedEffect(
            tutorialIndex
        ) {
            // The controller gets the current media, both view models, a scope and a lambda that
            // switches the sheet tab, so a tutorial step can act on the screen.
            tutorialController.awaitUserInteractionAndControlTutorial(
                currentTutorialIndex = tutorialIndex,
                mainViewModel = mainViewModel,
                context = context,
                currentMedia = currentMedia,
                tertiary = tertiary,
                coroutineScope = coroutineScope,
                onProceedWithAction = { index -> sheetContentTabIndex.intValue = index },
                statsViewModel = statsViewModel
            )
        }
    }

    // Dismissing and confirming both close the dialog, but only dismissing restores the playback
    // state from before the temporary pause. Confirming applies the new filter and passes whether
    // the filter mode changed.
    if (mainUiState.value.showFilterDialog) {
        FilterDialog(
            onDismiss = {
                mainViewModel.toggleFilterDialog(false)
                mainViewModel.revertIsPlayingToBeforeTempPause()
            },
            onConfirm = { newFilter, filterModeChanged ->
                mainViewModel.toggleFilterDialog(false)
                mainViewModel.updateMediaFilter(newFilter, filterModeChanged)
            },
            // Remembered while the dialog shows, so a recomposition keeps the choices made in it
            viewModel = mainViewModel.mediaFilter.collectAsState().value.let {
                // Keyed on the current filter value, so a new filter emitted by mainViewModel
                // replaces the dialog's view model with one built from that filter.
                remember(it) { FilterDialogViewModel(it) }
            }
        )
    }

    // Starts enabled so the first back press is caught and turned into the warning instead of
    // leaving the screen.
    val backPressState = remember { mutableStateOf(true) }

    // The state's value is the enabled flag, so this handler only intercepts while the state is
    // true.
    BackHandler(backPressState.value) {
        backPressState.value = false
        Toast.makeText(
            context,
            R.string.press_back_again_to_exit,
            Toast.LENGTH_SHORT
        ).show()
        // The handler stays disabled for the warning's three seconds. While it is disabled, a
        // back press goes to the system's default handling.
        CoroutineScope(Dispatchers.Main).launch {
            // Gets the state object itself, not a copy of its current value.
            backToExitWarningDelay(backPressState)
        }
    }

    // A Box so the tutorial card can overlay the whole scaffold and be aligned with its own bias.
    Box(
        modifier = Modifier.fillMaxSize()
    ) {

        // The sheet only peeks once the tutorial has moved past its first steps
        val peekHeight = if (tutorialIndex > 3) {
            // For example, a 56 dp action bar and a 48 dp navigation bar inset give 56 + 48 * 3 /
            // 4 = 92 dp of peek. The inset is converted from pixels to dp through the current
            // density.
            actionBarHeight.value.dp + with(density) { WindowInsets.navigationBars.getBottom(density).toDp() } * 3 / 4
        } else {
            0.dp
        }

        // The scaffold state lives in MainViewModel, so expandBottomSheet there and the
        // targetValue check in navigateToReviewScreen both act on this same sheet.
        BottomSheetScaffold(
            sheetContent = {
                ActionBar(
                    deleteCount = deleteCount,
                    mainViewModel = mainViewModel,
                    skipReview = skipReview,
                    onClickReviewDeletedButton = {
                        navigateToReviewScreen(
                            coroutineScope = coroutineScope,
                            mainViewModel = mainViewModel,
                            sheetContentTabIndex = sheetContentTabIndex
                        )
                    },
                    modifier = Modifier
                        .onGloballyPositioned { coordinates ->
                            animateActionBarHeightTo(
                                coroutineScope,
                                actionBarHeight,
                                reduceAnimations,
                                with(density) { coordinates.size.height.toDp() }.value
                            )
                        }
                )

                TabbedSheetContent(
                    tabIndex = sheetContentTabIndex.intValue,
                    updateTabIndex = { index -> sheetContentTabIndex.intValue = index },
                    mainViewModel = mainViewModel,
                    statsViewModel = statsViewModel,
                    expandBottomSheet = { scope -> mainViewModel.expandBottomSheet(scope) },
                    modifier = Modifier.windowInsetsPadding(WindowInsets.navigationBars)
                )
            },
            scaffoldState = mainViewModel.bottomSheetScaffoldState,
            sheetPeekHeight = peekHeight,
            // The peek height is the action bar's own, so no drag handle takes part of it
            sheetDragHandle = null
        ) { paddingValues ->
            Box(
                modifier = Modifier
                    .padding(paddingValues)
                    .fillMaxSize()
                    .then(
                        if (tutorialIndex < 4) {
                            // Below index 4 the sheet's peek is 0 dp, so the centre pads itself
                            // for the navigation bar. From index 4 on, the scaffold's content
                            // padding reserves the peek height at the bottom.
                            Modifier.navigationBarsPadding()
                        } else {
                            Modifier
                        }
                    ),
                contentAlignment = Alignment.Center
            ) {

                // Branches are checked top to bottom, so a denied permission hides everything
                // else, and loading hides any stale item.
                when {
                    // Only an explicit false matches here.
                    mainUiState.value.permissionsGranted == false -> {
                        RequestPermissionsScreen(mainViewModel, context, view)
                    }
                    mainUiState.value.fetchingMedia -> {
                        // With reduced animations, a static text replaces the spinning indicator.
                        if (reduceAnimations) {
                            Text(
                                "Loading...",
                                style = MaterialTheme.typography.titleLarge,
                                textAlign = TextAlign.Center
                            )
                        } else {
                            CircularProgressIndicator()
                        }
                    }
                    // An item is swipeable only while its status is UNSET. Items already marked
                    // fall through to the branches below.
                    currentMedia != null && currentMedia.status == MediaStatus.UNSET -> {
                        SwipeableMediaWithIndicatorIcons(
                            media = currentMedia,
                            viewModel = mainViewModel,
                            imageLoader = imageLoader
                        )
                    }
                    // Reached only when there is no unset current item. An empty list means
                    // nothing is left, whatever the index.
                    mainUiState.value.mediaItems.isEmpty() -> {
                        EndOfPhotosScreen(
                            context = context,
                            mainViewModel = mainViewModel,
                            view = view
                        )
                    }
                    else -> {
                        // Covers a non-empty list whose current item is null or already marked.
                        // The view model call runs during composition, and a fallback is shown
                        // only when it returns false; when it returns true, nothing is drawn here
                        // in this pass.
                        if (!mainViewModel.seekToUnsetItemOrFalse()) {
                            // Marked deletions come first: the user is offered review or emptying
                            // the bin before being offered a reset.
                            if (deleteCount > 0) {
                                ReviewDeletedButton(
                                    onClickReviewDeletedButton = {
                                        navigateToReviewScreen(
                                            coroutineScope = coroutineScope,
                                            mainViewModel = mainViewModel,
                                            sheetContentTabIndex = sheetContentTabIndex
                                        )},
                                    onClickEmptyBinButton = { mainViewModel.deleteMarkedMedia() },
                                    deleteCount = deleteCount,
                                    skipReview = skipReview
                                )
                            } else {
                                // Media items are reset only through checkPermissions' callback,
                                // while the haptic confirm runs at once, whatever checkPermissions
                                // decides.
                                Button(
                                    onClick = {
                                        checkPermissions(
                                            context = context
                                        ) { mainScreenResetMediaItems(mainViewModel) }
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                            // HapticFeedbackConstants.CONFIRM exists from API 30
                                            // (R), hence the version check around every haptic on
                                            // this screen.
                                            view.performHapticFeedback(
                                                HapticFeedbackConstants.CONFIRM
                                            )
                                        }
                                    }
                                ) {
                                    Text("Reset media state")
                                }
                            }

                        }
                    }
                }

                // initialOffsetY = { it } starts the content one full height below its place; for
                // example, a 300 px column slides up 300 px while fading in.
                val enterTransition = if (reduceAnimations) {
                    fadeIn()
                } else {
                    fadeIn() + slideInVertically(
                        spring(
                            dampingRatio = Spring.DampingRatioLowBouncy,
                            stiffness = Spring.StiffnessMediumLow
                        ),
                        initialOffsetY = { it })
                }

                // The reverse of the entry: the column fades out while sliding down by its full
                // height, or only fades when animations are reduced.
                val exitTransition = if (reduceAnimations) {
                    fadeOut()
                } else {
                    fadeOut() + slideOutVertically(
                        spring(
                            dampingRatio = Spring.DampingRatioLowBouncy,
                            stiffness = Spring.StiffnessMediumLow
                        ),
                        targetOffsetY = { it })
                }

                // Needs both the view model flag and a current item, since FloatingActionsRow and
                // InfoRow are both given currentMedia.
                AnimatedVisibility(
                    visible = mainUiState.value.showInfoAndFloatingActionsRow && currentMedia != null,
                    modifier = Modifier
                        .fillMaxSize()
                        .align(Alignment.BottomCenter),
                    enter = enterTransition,
                    exit = exitTransition
                ) {
                    Column(
                        verticalArrangement = Arrangement.Bottom,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Capped at 640 dp wide, the same limit as InfoRow below.
                        FloatingActionsRow(
                            currentMedia = currentMedia,
                            mainViewModel = mainViewModel,
                            modifier = Modifier
                                .widthIn(max = 640.dp)
                        )

                        // Nested inside the outer visibility, so the info shows only when the
                        // whole overlay is visible and showInfo is true. It expands and shrinks
                        // vertically unless animations are reduced.
                        AnimatedVisibility(
                            visible = mainUiState.value.showInfo,
                            enter = if (reduceAnimations) {
                                fadeIn()
                            } else {
                                fadeIn() + expandVertically(
                                    spring(
                                        dampingRatio = Spring.DampingRatioLowBouncy,
                                        stiffness = Spring.StiffnessMediumLow
                                    )
                                )
                            },
                            exit = if (reduceAnimations) {
                                fadeOut()
                            } else {
                                fadeOut() + shrinkVertically(
                                    spring(
                                        dampingRatio = Spring.DampingRatioLowBouncy,
                                        stiffness = Spring.StiffnessMediumLow
                                    )
                                )
                            }
                        ) {
                            // The background has 0.9 alpha, so the media behind shows faintly
                            // through the info panel.
                            InfoRow(
                                mainViewModel = mainViewModel,
                                currentMedia = currentMedia,
                                modifier = Modifier
                                    .background(
                                        MaterialTheme.colorScheme.surfaceContainerHigh.copy(alpha = 0.9f),
                                        MaterialTheme.shapes.medium
                                    )
                                    .widthIn(max = 640.dp)
                            )
                        }
                    }
                }

            }
        }

        // Vertical bias for the tutorial card: -1 pins it to the top before index 6, and 0.7
        // places it in the lower part from index 6 on. The change animates with
        // defaultEntryAnimationSpec rather than jumping.
        val animatedOffset by animateFloatAsState(
            if (tutorialIndex < 6) {
                -1.0F
            } else {
                0.7F
            },
            defaultEntryAnimationSpec
        )

        // Drawn after the scaffold in the same Box, so the card sits above both the media and the
        // sheet.
        if (mainUiState.value.tutorialMode) {
            // The icon, title and body come from the controller's uiState, while the index used
            // for layout comes straight from DataStore.
            TutorialCard(
                iconDrawableId = tutorialUiState.value.tutorialCardIconDrawableId,
                title = tutorialUiState.value.tutorialCardTitle,
                body = tutorialUiState.value.tutorialCardBody,
                tutorialIndex = tutorialIndex,
                onSkip = {
                    tutorialController.updateTutorialIndex(tutorialIndex + 1)
                    if(tutorialIndex + 1 > 0) {
                        // Skipping stores index + 1 and gives CONFIRM when that new index is above
                        // 0; for example, 3 becomes 4 with CONFIRM. A new index of 0 or below, for
                        // example -1 becoming 0, gets REJECT.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            view.performHapticFeedback(
                                HapticFeedbackConstants.CONFIRM
                            )
                        }
                    } else {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            view.performHapticFeedback(
                                HapticFeedbackConstants.REJECT
                            )
                        }
                    }
                },
                modifier = Modifier
                    .padding(dimensionResource(R.dimen.padding_medium))
                    .safeDrawingPadding()
                    .align(BiasAlignment(0F, animatedOffset))
            )
        }
    }
}

/**
 * Launches an animation of the Animatable towards the measured height. Since this runs on every
 * layout pass, a new animateTo cancels any animation still running and continues from the current
 * value.
 */
private fun animateActionBarHeightTo(
    coroutineScope: CoroutineScope,
    actionBarHeight: Animatable<Float, AnimationVector1D>,
    reduceAnimations: Boolean,
    newHeight: Float
) {
    coroutineScope.launch {
        actionBarHeight.animateTo(
            newHeight,
            spring(
                dampingRatio = Spring.DampingRatioLowBouncy,
                stiffness = if(reduceAnimations) {
                    0F
                } else {
                    Spring.StiffnessMediumLow
                }
            )
        )
    }
}

/**
 * Shows the review tab, opening the sheet first when it is neither expanded nor heading there.
 */
private fun navigateToReviewScreen(
    coroutineScope: CoroutineScope,
    mainViewModel: MainViewModel,
    sheetContentTabIndex: MutableIntState
) {
    coroutineScope.launch {
        // Uses targetValue rather than currentValue, so a sheet already animating towards Expanded
        // is not asked to expand again.
        if (mainViewModel.bottomSheetScaffoldState.bottomSheetState.targetValue == SheetValue.Expanded) {
            sheetContentTabIndex.intValue = TabIndex.REVIEW.ordinal
        } else {
            mainViewModel.expandBottomSheet(coroutineScope)
            // The tab switches 250 ms after the expand request instead of at the same moment.
            delay(250)
            sheetContentTabIndex.intValue = TabIndex.REVIEW.ordinal
        }
    }
}

/**
 * Overlay card for the current tutorial step, with an icon, a title, a collapsible body, a note
 * and a skip button that only calls onSkip.
 */
@Composable
fun TutorialCard(
    iconDrawableId: Int?,
    title: String,
    body: AnnotatedString,
    tutorialIndex: Int,
    onSkip: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Starts expanded and survives configuration changes. Only the arrow's direction depends on
    // tutorialIndex; the body's visibility does not.
    var expandTutorialDescription by rememberSaveable { mutableStateOf(true)  }
    // From index 6, MainScreen places the card low on the screen and the arrow's expanded flag is
    // inverted; for example, an expanded body at index 7 passes false.
    val expandTutorialDescriptionIcon = if(tutorialIndex >= 6) {
        !expandTutorialDescription
    } else {
        expandTutorialDescription
    }

    // The container has 0.9 alpha, so the content behind stays faintly visible.
    Card(
        modifier = modifier,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh.copy(0.9F)
        )
    ) {
        // animateContentSize smooths the card's height change when the body collapses or expands.
        Column(
            modifier = Modifier
                .padding(dimensionResource(R.dimen.padding_small))
                .animateContentSize()
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(dimensionResource(R.dimen.padding_small)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
                content = {
                    if(iconDrawableId != null) {
                        // The icon is optional; with a null id, the title column starts at the
                        // card's left edge.
                        Icon(
                            painterResource(iconDrawableId),
                            modifier = Modifier
                                .size(dimensionResource(R.dimen.medium_icon)),
                            contentDescription = null
                        )
                    }
                    Column(
                        modifier = Modifier
                            .padding(horizontal = dimensionResource(R.dimen.padding_small)),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Bottom
                        ) {
                            Text(
                                text = title,
                                style = MaterialTheme.typography.titleMedium,
                            )
                            // The click toggles the real expanded state, while the icon is given
                            // the possibly inverted flag.
                            AnimatedExpandCollapseIcon(
                                expanded = expandTutorialDescriptionIcon,
                                onClick = { expandTutorialDescription = !expandTutorialDescription },
                                contentDescription = "tutorial text"
                            )


                        }
                        // Visibility follows the stored flag directly, so collapsing hides the
                        // body whatever direction the arrow shows.
                        AnimatedVisibility (visible = expandTutorialDescription) {
                            Text(
                                text = body,
                                modifier = Modifier
                                    .padding(top = dimensionResource(R.dimen.padding_xsmall)),
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    }
                }
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = dimensionResource(R.dimen.padding_small)),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom
            ) {
                Text(
                    text = "Swipe actions are temporary for the tutorial",
                    style = MaterialTheme.typography.labelSmall,
                )
                TextButton(
                    onClick = { onSkip() },
                    content = ComposableSingletonsMainScreenKt.skipButtonContent
                )
            }
        }
    }
}

/**
 * Shown when mediaItems is empty. The button label depends on whether media access is partial.
 */
@Composable
private fun EndOfPhotosScreen(
    context: Context,
    mainViewModel: MainViewModel,
    view: View
) {
    // True only on Android 14 or later when access to user-selected media is granted but full
    // image access is denied. In that case the button offers picking more items instead of a
    // rescan.
    val selectCustomMedia =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
        ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_MEDIA_IMAGES
        ) == PackageManager.PERMISSION_DENIED

    Column(
        modifier = Modifier
            .padding(dimensionResource(R.dimen.padding_medium)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            painter = painterResource(R.drawable.check),
            contentDescription = null,
            modifier = Modifier
                .size(64.dp)
                .padding(bottom = dimensionResource(R.dimen.padding_medium))
        )
        Text(
            text = "You have swiped on all of your photos & videos, congrats! :D \uD83C\uDF89",
            modifier = Modifier
                .padding(bottom = dimensionResource(R.dimen.padding_small)),
            style = MaterialTheme.typography.titleLarge,
            textAlign = TextAlign.Center
        )
        // The permission check runs in a new IO coroutine, so the click returns at once, and the
        // haptic fires before that work finishes.
        Button(
            onClick = {
                CoroutineScope(Dispatchers.IO).launch {
                    endOfPhotosCheckPermissions(context, mainViewModel)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    view.performHapticFeedback(
                        HapticFeedbackConstants.CONFIRM
                    )
                }
            },
            content = {
                Text(if (selectCustomMedia) "Select more photos & videos" else "Scan again")
            }
        )
    }

}

/**
 * Shown when MainViewModel reports permissions as not granted. It offers opening the app's
 * settings or asking for the permissions again.
 */
@Composable
private fun RequestPermissionsScreen(
    mainViewModel: MainViewModel,
    context: Context,
    view: View
) {
    Column(
        modifier = Modifier
            .padding(dimensionResource(R.dimen.padding_medium)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            painter = painterResource(R.drawable.x),
            contentDescription = null,
            modifier = Modifier
                .size(64.dp)
                .padding(bottom = dimensionResource(R.dimen.padding_medium)),
            tint = MaterialTheme.colorScheme.error
        )
        // The text and the icon both use the error colour.
        Text(
            text = stringResource(R.string.media_permission_request),
            modifier = Modifier
                .padding(bottom = dimensionResource(R.dimen.padding_small)),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.titleLarge,
            textAlign = TextAlign.Center
        )
        // The two buttons form a split pair: only their inner corners are cut to 4 dp, and a 2 dp
        // gap separates them.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            content = {
                Button(
                    onClick = {
                        mainViewModel.navigateToAppSettingsForPermissions(
                            context = context
                        )
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            view.performHapticFeedback(
                                HapticFeedbackConstants.CONFIRM
                            )
                        }
                    },
                    shape = MaterialTheme.shapes.extraLarge.copy(
                        topEnd = CornerSize(4.dp), bottomEnd = CornerSize(4.dp)
                    ),
                    content = ComposableSingletonsMainScreenKt.permissionSettingsButtonContent
                )
                Spacer(modifier = Modifier.width(2.dp))
                OutlinedButton(
                    onClick = {
                        checkPermissions(
                            context = context
                        ) { mainScreenResetMediaItems(mainViewModel) }
                    },
                    shape = MaterialTheme.shapes.extraLarge.copy(
                        topStart = CornerSize(4.dp), bottomStart = CornerSize(4.dp)
                    ),
                    content = { Text("Re-request") }
                )
            }
        )
    }
}
