/*
 * Shows the welcome screen, which MainActivity draws while the stored tutorial index is 0. Either
 * button writes a new index and then asks MainViewModel to reset and fetch media. Once the new
 * index reaches MainActivity's collector, it swaps this screen for MainScreen.
 */
package com.example.photoswooper.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.photoswooper.R
import com.example.photoswooper.data.IntPreference
import com.example.photoswooper.data.MAX_TUTORIAL_INDEX
import com.example.photoswooper.dataStore
import com.example.photoswooper.ui.viewmodels.MainViewModel
import com.example.photoswooper.utils.DataStoreInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The first start: take the tutorial (index 1) or skip it (past the last index). */
@Composable
fun OnboardingScreen(mainViewModel: MainViewModel) {
    // Each recomposition builds a new wrapper, but all of them write to the one store that
    // Context.dataStore caches for the settings file.
    val dataStoreInterface = DataStoreInterface(LocalContext.current.dataStore)
    // This screen leaves as soon as the index changes, so the work runs outside its scope
    fun startTutorial(index: Int) = CoroutineScope(Dispatchers.Main).launch {
        // The index is written first, and the fetch starts only after that call returns, both on
        // the main thread.
        dataStoreInterface.setIntSettingValue(index, IntPreference.TUTORIAL_INDEX.setting)
        mainViewModel.resetAndGetNewMediaItems()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .padding(dimensionResource(R.dimen.padding_medium)),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding_medium), Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(painterResource(R.drawable.images), contentDescription = null, modifier = Modifier.size(64.dp))
        Text(
            "Welcome to ${stringResource(R.string.app_name)}",
            style = MaterialTheme.typography.headlineSmall,
            textAlign = TextAlign.Center
        )
        Text(
            "Swipe left to mark a photo or video for deletion, and right to keep it. " +
                "Nothing is deleted until you confirm it.",
            textAlign = TextAlign.Center
        )
        // 1 is the first tutorial step, and any value other than 0 keeps MainActivity from showing
        // this screen again.
        Button(onClick = { startTutorial(1) }, content = ComposableSingletonsOnboardingScreenKt.startTutorialButtonContent)
        // One past MAX_TUTORIAL_INDEX lies beyond every tutorial step.
        TextButton(
            onClick = { startTutorial(MAX_TUTORIAL_INDEX + 1) },
            content = ComposableSingletonsOnboardingScreenKt.skipTutorialButtonContent
        )
    }
}
