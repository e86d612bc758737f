/*
 * Shows a bottom-sheet panel with a row of review, statistics and settings tabs above animated tab
 * content. Preferences from the data store decide whether the statistics tab appears, whether the
 * content slides or only crossfades, and how weeks are laid out. Each tab click runs onTabChange,
 * which records the signed tab step, writes the new index back to the caller, gives haptic
 * feedback, expands the sheet and briefly widens the indicator. AnimatedContent reads that
 * recorded step to pick its slide direction, and statistics are refetched only while the sheet is
 * heading to expanded.
 */
package com.example.photoswooper.ui.view

import android.content.res.Resources
import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeGestures
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.photoswooper.R
import com.example.photoswooper.data.BooleanPreference
import com.example.photoswooper.dataStore
import com.example.photoswooper.ui.viewmodels.MainViewModel
import com.example.photoswooper.ui.viewmodels.StatsViewModel
import com.example.photoswooper.utils.DataStoreInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The selected tab is hoisted, so tabIndex is only read here and every change goes back out
 * through updateTabIndex, which the caller must feed back as the next tabIndex.
 */
@Composable
fun TabbedSheetContent(
    tabIndex: Int,
    updateTabIndex: (Int) -> Unit,
    mainViewModel: MainViewModel,
    statsViewModel: StatsViewModel,
    expandBottomSheet: (CoroutineScope) -> Unit,
    modifier: Modifier = Modifier
) {

    val context = LocalContext.current
    val view = LocalView.current
    val density = LocalDensity.current
    val coroutineScope = rememberCoroutineScope()
    // The top safe-gesture inset and the system display height are both in pixels, so their ratio
    // has no unit; for example 96 / 2400 gives topMargin 0.04 and fraction 0.96, the share of
    // height the tab content may fill.
    val statusBarHeight = WindowInsets.safeGestures.getTop(density)
    val screenHeight = Resources.getSystem().displayMetrics.heightPixels
    val topMargin = statusBarHeight.toFloat() / screenHeight.toFloat()
    val fraction = 1f - topMargin
    // Each preference flow is collected with a starting value that applies until the store emits,
    // so animations start on and the statistics tab starts shown.
    val reduceAnimations by DataStoreInterface(context.dataStore)
        .getBooleanSettingValue(setting = BooleanPreference.REDUCE_ANIMATIONS.setting
        ).collectAsState(false)
    val statisticsEnabled by DataStoreInterface(context.dataStore)
        .getBooleanSettingValue(setting = BooleanPreference.STATISTICS_ENABLED.setting
        ).collectAsState(true)
    val startWeekOnMonday by DataStoreInterface(context.dataStore)
        .getBooleanSettingValue(setting = BooleanPreference.START_WEEK_ON_MONDAY.setting
        ).collectAsState(BooleanPreference.START_WEEK_ON_MONDAY.default)
    val statsUiState by statsViewModel.uiState.collectAsState()
    // The target value is read rather than the current one, so the effect below already sees
    // Expanded while the sheet is still animating open.
    val bottomSheetState = mainViewModel.bottomSheetScaffoldState.bottomSheetState.targetValue
    // Holds the signed difference between the clicked and previous tab ordinals, and only its sign
    // is used, to choose the slide direction; being saveable, it survives configuration changes
    // along with the caller's index.
    val tabIndexChange = rememberSaveable { mutableStateOf(0) }
    // The indicator rests at 24dp, and onTabChange pulses this value, which animateDpAsState turns
    // into a low-bounce spring.
    val tabIndicatorWidth = remember { mutableStateOf(24.dp) }
    val tabIndicatorWidthAnimated by animateDpAsState(tabIndicatorWidth.value,
        spring(Spring.DampingRatioLowBouncy, Spring.StiffnessMedium))

    // The effect restarts whenever the time frame, start date, sheet target or week-start setting
    // changes, but only fetches while the sheet targets Expanded, so a collapsed sheet does no
    // stats work and expanding it triggers a refresh.
    LaunchedEffect(statsUiState.timeFrame, statsUiState.dateToFetchFromMillis, bottomSheetState, startWeekOnMonday) {
        if (bottomSheetState == SheetValue.Expanded) {
            statsViewModel.updateStatsData(startWeekOnMonday)
        }
    }

    // Back is intercepted only while the sheet targets Expanded, and it drops the sheet to
    // partially expanded instead of passing the press on.
    BackHandler(enabled = mainViewModel.bottomSheetScaffoldState.bottomSheetState.targetValue == SheetValue.Expanded) {
        coroutineScope.launch {
            mainViewModel.bottomSheetScaffoldState.bottomSheetState.partialExpand()
        }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        PrimaryTabRow(
            selectedTabIndex = tabIndex,
            modifier = Modifier.padding(top = dimensionResource(R.dimen.padding_medium)),
            containerColor = Color.Transparent,
            indicator = {
                TabRowDefaults.PrimaryIndicator(
                    // With statistics hidden, the third tab is shown in the second position
                    Modifier.tabIndicatorOffset(if (tabIndex == TabIndex.SETTINGS.ordinal && !statisticsEnabled) 1 else tabIndex, matchContentSize = false),
                    width = tabIndicatorWidthAnimated
                )
            },
            tabs = {
                Tab(
                    selected = tabIndex == TabIndex.REVIEW.ordinal,
                    onClick = {
                        coroutineScope.launch {
                            // Each tab passes its own TabIndex; the click runs on the composition
                            // scope, as does the indicator animation inside onTabChange.
                            onTabChange(
                                tabIndex,
                                updateTabIndex,
                                mainViewModel,
                                view,
                                expandBottomSheet,
                                coroutineScope,
                                tabIndexChange,
                                tabIndicatorWidth,
                                TabIndex.REVIEW)
                        }
                    },
                    modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.padding_small)),
                    content = ComposableSingletonsTabbedSheetContentKt.reviewTabContent
                )
                if (statisticsEnabled) {
                    // When statistics are disabled this tab is not composed at all, so the
                    // settings tab moves into the second slot, which the indicator offset above
                    // accounts for.
                    Tab(
                        selected = tabIndex == TabIndex.STATS.ordinal,
                        onClick = {
                            coroutineScope.launch {
                                // The tabIndex passed here is the value from the last composition,
                                // so onTabChange measures the step from the tab that was showing
                                // before the click.
                                onTabChange(
                                    tabIndex,
                                    updateTabIndex,
                                    mainViewModel,
                                    view,
                                    expandBottomSheet,
                                    coroutineScope,
                                    tabIndexChange,
                                    tabIndicatorWidth,
                                    TabIndex.STATS)
                            }
                        },
                        modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.padding_small)),
                        content = ComposableSingletonsTabbedSheetContentKt.statsTabContent
                    )
                }
                Tab(
                    selected = tabIndex == TabIndex.SETTINGS.ordinal,
                    onClick = {
                        coroutineScope.launch {
                            onTabChange(
                                tabIndex,
                                updateTabIndex,
                                mainViewModel,
                                view,
                                expandBottomSheet,
                                coroutineScope,
                                tabIndexChange,
                                tabIndicatorWidth,
                                TabIndex.SETTINGS)
                        }
                    },
                    modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.padding_small)),
                    content = ComposableSingletonsTabbedSheetContentKt.settingsTabContent
                )
            }
        )

        // The content is keyed on the hoisted index, so a transition starts only after
        // updateTabIndex has changed it and the caller has recomposed with the new value.
        AnimatedContent(
            targetState = tabIndex,
            modifier = Modifier.fillMaxHeight(fraction),
            transitionSpec = {
                if (reduceAnimations) {
                    // With reduced animations the slide direction is ignored and the tabs simply
                    // crossfade.
                    fadeIn() togetherWith fadeOut()
                } else {
                    // A negative step (moving to a lower ordinal) slides both the incoming and
                    // outgoing content toward End; a positive or zero step slides them toward
                    // Start.
                    slideIntoContainer(
                        towards =
                        if (tabIndexChange.value < 0) AnimatedContentTransitionScope.SlideDirection.End
                        else AnimatedContentTransitionScope.SlideDirection.Start,
                        animationSpec = spring(Spring.DampingRatioLowBouncy, Spring.StiffnessMedium)
                    ) togetherWith slideOutOfContainer(
                        towards =
                        if (tabIndexChange.value < 0) AnimatedContentTransitionScope.SlideDirection.End
                        else AnimatedContentTransitionScope.SlideDirection.Start,
                        animationSpec = spring(Spring.DampingRatioLowBouncy, Spring.StiffnessMedium)
                    )
                }
            },
        ) { targetIndex ->
            if (targetIndex ==
                TabIndex.REVIEW.ordinal) {
                // The review tab gets only the main view model, while the statistics branch also
                // needs the collected UI state and the week-start preference.
                ReviewScreen(
                    mainViewModel
                )
            } else if (targetIndex == TabIndex.STATS.ordinal) {
                // Only show statistics once data is available
                if (statsUiState.latestData.isNotEmpty()) {
                    StatsScreen(startWeekOnMonday, statsViewModel, statsUiState)
                }
            } else if (targetIndex == TabIndex.SETTINGS.ordinal) {
                PreferencesScreen()
            }
        }
    }
}

/**
 * Handles one tab click. It stores the signed step from the old tab to the clicked one, then
 * reports the new index, then plays haptics where the platform supports them, then expands the
 * sheet, and finally starts a short indicator-width pulse on the given scope. The click handlers
 * run it inside a coroutine, but the function itself does not suspend.
 */
private fun onTabChange(
    tabIndex: Int,
    updateTabIndex: (Int) -> Unit,
    mainViewModel: MainViewModel,
    view: View,
    expandBottomSheet: (CoroutineScope) -> Unit,
    coroutineScope: CoroutineScope,
    tabIndexChange: MutableState<Int>,
    tabIndicatorWidth: MutableState<Dp>,
    index: TabIndex
) {
    // This is written before updateTabIndex, so the direction is already set when the new index
    // reaches AnimatedContent; for example, clicking from ordinal 2 to ordinal 0 stores -2, and
    // the content slides toward End.
    tabIndexChange.value = index.ordinal - tabIndex
    updateTabIndex(index.ordinal)
    // The REJECT and GESTURE_END feedback constants exist only from API 30, so older devices get
    // no haptics here.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // Tapping the tab that is already selected while the sheet is not partially expanded
        // produces the reject feel; every other click produces the gesture-end feel.
        if (tabIndexChange.value == 0 && mainViewModel.bottomSheetScaffoldState.bottomSheetState.currentValue != SheetValue.PartiallyExpanded)
            view.performHapticFeedback(HapticFeedbackConstants.REJECT)
        else view.performHapticFeedback(HapticFeedbackConstants.GESTURE_END)
    }
    // Every click asks the caller to expand the sheet, including a repeat click on the current
    // tab.
    expandBottomSheet(coroutineScope)
    coroutineScope.launch {
        // The width jumps to 40dp after a short pause and returns to 24dp about 100ms later; the
        // spring in the composable turns the two jumps into a stretch-and-settle motion.
        delay(10L)
        tabIndicatorWidth.value = 40.dp
        delay(100L)
        tabIndicatorWidth.value = 24.dp
    }
}
