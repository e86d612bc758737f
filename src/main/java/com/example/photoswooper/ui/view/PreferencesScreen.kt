/*
 * Draws the settings as a two-level list: first the categories, then a row for each setting of the
 * chosen category, with a back button. Each row reads its value from DataStoreInterface as a flow
 * and writes changes back in a coroutine, so a row shows a new value only once the store emits it.
 * Whole-number settings are edited in a dialog that accepts input only when it parses at or above
 * a minimum. The behaviour category also offers to restart the tutorial now, or later by storing
 * tutorial index 1.
 */
package com.example.photoswooper.ui.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import com.example.photoswooper.R
import com.example.photoswooper.data.BooleanPreference
import com.example.photoswooper.data.IntPreference
import com.example.photoswooper.dataStore
import com.example.photoswooper.ui.view.ComposableSingletonsPreferencesScreenKt.backIcon
import com.example.photoswooper.ui.view.ComposableSingletonsPreferencesScreenKt.backText
import com.example.photoswooper.ui.view.ComposableSingletonsPreferencesScreenKt.cancelButtonContent
import com.example.photoswooper.ui.view.ComposableSingletonsPreferencesScreenKt.caretRightIcon
import com.example.photoswooper.ui.view.ComposableSingletonsPreferencesScreenKt.confirmButtonContent
import com.example.photoswooper.ui.view.ComposableSingletonsPreferencesScreenKt.dismissButtonContent
import com.example.photoswooper.ui.view.ComposableSingletonsPreferencesScreenKt.restartLaterButtonContent
import com.example.photoswooper.ui.view.ComposableSingletonsPreferencesScreenKt.restartNowButtonContent
import com.example.photoswooper.utils.DataStoreInterface
import kotlinx.coroutines.launch

/** The categories of settings; a category opens its preferences. */
@Composable
fun PreferencesScreen() {
    val context = LocalContext.current
    // Only passed to confirmRestartTutorialHaptic.
    val view = LocalView.current
    // The scope is tied to this composition, so writes still running when the screen leaves it are
    // cancelled.
    val coroutineScope = rememberCoroutineScope()
    // remember keeps one wrapper across recompositions.
    val dataStoreInterface = remember { DataStoreInterface(context.dataStore) }
    // Saveable, so the open category survives rotation or the process being recreated; null means
    // the list of categories is shown.
    var category by rememberSaveable { mutableStateOf<PreferencesCategory?>(null) }
    // Kept as a MutableState object rather than delegated, so that it can be handed to
    // confirmRestartTutorialHaptic, which receives the state itself.
    val showConfirmRestartTutorialDialog = remember { mutableStateOf(false) }
    // Plain remember, so unlike the open category, the notice is lost on rotation.
    var showRestartLaterNotice by remember { mutableStateOf(false) }

    Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
        // Shown after the user picks "later" in the restart dialog, and stays until it is
        // dismissed.
        if (showRestartLaterNotice) {
            Card(modifier = Modifier.padding(dimensionResource(R.dimen.padding_small))) {
                Row(
                    modifier = Modifier.padding(dimensionResource(R.dimen.padding_small)),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("The tutorial starts the next time you open the app", modifier = Modifier.weight(1f))
                    TextButton(onClick = { showRestartLaterNotice = false }, content = dismissButtonContent)
                }
            }
        }
        // Tapping a category only sets category; the else branch then draws its settings in place
        // of the list.
        when (category) {
            null -> PreferencesCategory.entries.forEach {
                ListItem(
                    headlineContent = { Text(stringResource(it.titleStringId)) },
                    supportingContent = { Text(stringResource(it.descriptionStringId)) },
                    leadingContent = { Icon(painterResource(it.iconDrawableId), contentDescription = null) },
                    trailingContent = caretRightIcon,
                    modifier = Modifier.clickable { category = it }
                )
            }
            else -> {
                TextButton(onClick = { category = null }) {
                    backIcon()
                    backText()
                }
                // Any category other than these two shows the statistics settings.
                when (category) {
                    PreferencesCategory.BEHAVIOUR -> {
                        // The stack size accepts at least 1 and the days setting at least 0; see
                        // IntPreferenceItem.
                        IntPreferenceItem(IntPreference.NUM_PHOTOS_PER_STACK, dataStoreInterface)
                        IntPreferenceItem(IntPreference.NO_DAYS_TO_REMEMBER_SWIPES, dataStoreInterface)
                        BooleanPreferenceItem(BooleanPreference.SKIP_REVIEW, dataStoreInterface)
                        ListItem(
                            headlineContent = { Text("Restart tutorial") },
                            leadingContent = { Icon(painterResource(R.drawable.arrows_clockwise), contentDescription = null) },
                            modifier = Modifier.clickable {
                                // Elsewhere in this file the dialog's flag is only ever set to
                                // false, so this call is the only shown way to open it.
                                confirmRestartTutorialHaptic(view, showConfirmRestartTutorialDialog)
                            }
                        )
                    }
                    PreferencesCategory.APPEARANCE ->
                        BooleanPreferenceItem(BooleanPreference.REDUCE_ANIMATIONS, dataStoreInterface)
                    else -> {
                        BooleanPreferenceItem(BooleanPreference.STATISTICS_ENABLED, dataStoreInterface)
                        BooleanPreferenceItem(BooleanPreference.START_WEEK_ON_MONDAY, dataStoreInterface)
                    }
                }
            }
        }
    }

    // Tapping outside only closes the dialog, and nothing is written. "Restart now" launches
    // restartTutorial without clearing the flag.
    if (showConfirmRestartTutorialDialog.value) {
        AlertDialog(
            onDismissRequest = { showConfirmRestartTutorialDialog.value = false },
            title = { Text("Restart the tutorial?") },
            text = { Text("Restart the app now to take the tutorial, or take it the next time you open the app.") },
            confirmButton = {
                TextButton(
                    onClick = { coroutineScope.launch { restartTutorial(dataStoreInterface, context) } },
                    content = restartNowButtonContent
                )
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        showConfirmRestartTutorialDialog.value = false
                        showRestartLaterNotice = true
                        coroutineScope.launch {
                            // 1 is the same value the onboarding's start button writes.
                            dataStoreInterface.setIntSettingValue(1, IntPreference.TUTORIAL_INDEX.setting)
                        }
                    },
                    content = restartLaterButtonContent
                )
            }
        )
    }
}

@Composable
private fun BooleanPreferenceItem(preference: BooleanPreference, dataStoreInterface: DataStoreInterface) {
    val coroutineScope = rememberCoroutineScope()
    // Shows the declared default until the store has answered. The switch is driven only by the
    // stored value, so a toggle appears once the write has been read back.
    val value by dataStoreInterface.getBooleanSettingValue(preference.setting).collectAsState(preference.default)
    ListItem(
        headlineContent = { Text(stringResource(preference.title)) },
        leadingContent = { Icon(painterResource(preference.icon), contentDescription = null) },
        trailingContent = {
            Switch(
                checked = value,
                onCheckedChange = {
                    coroutineScope.launch { dataStoreInterface.setBooleanSettingValue(it, preference.setting) }
                }
            )
        }
    )
}

/** Opens a dialog that takes a whole number: at least 1 for the stack size, else at least 0. */
@Composable
private fun IntPreferenceItem(preference: IntPreference, dataStoreInterface: DataStoreInterface) {
    val coroutineScope = rememberCoroutineScope()
    // Until the stored value arrives, the row shows the preference's default.
    val value by dataStoreInterface.getIntSettingValue(preference.setting).collectAsState(preference.default)
    // null keeps the dialog closed; any text, even an empty one, opens the dialog with that text
    // in the field.
    var entry by remember { mutableStateOf<String?>(null) }
    // Only the stack size must be at least 1; every other whole-number setting allows 0.
    val minimum = if (preference == IntPreference.NUM_PHOTOS_PER_STACK) 1 else 0
    // Recomputed on each keystroke. " 12 " trims to 12 and passes. "0" fails for the stack size,
    // "-3" fails for both kinds, and "abc" or a number beyond the Int range gives null, which
    // marks the field as an error.
    val newValue = entry?.trim()?.toIntOrNull()?.takeIf { it >= minimum }

    // Tapping the row opens the dialog with the current value as the starting text.
    ListItem(
        headlineContent = { Text(stringResource(preference.title)) },
        supportingContent = { Text(value.toString()) },
        leadingContent = { Icon(painterResource(preference.icon), contentDescription = null) },
        modifier = Modifier.clickable { entry = value.toString() }
    )
    // Dismissing or cancelling discards the typed text without saving it.
    entry?.let { text ->
        AlertDialog(
            onDismissRequest = { entry = null },
            title = { Text(stringResource(preference.title)) },
            text = {
                OutlinedTextField(
                    value = text,
                    onValueChange = { entry = it },
                    isError = newValue == null,
                    supportingText = { if (newValue == null) Text("Enter a whole number of at least $minimum") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        newValue?.let {
                            // The write runs in the background while the dialog closes at once;
                            // with invalid text the button does nothing and the dialog stays open.
                            coroutineScope.launch { dataStoreInterface.setIntSettingValue(it, preference.setting) }
                            entry = null
                        }
                    },
                    content = confirmButtonContent
                )
            },
            dismissButton = { TextButton(onClick = { entry = null }, content = cancelButtonContent) }
        )
    }
}
