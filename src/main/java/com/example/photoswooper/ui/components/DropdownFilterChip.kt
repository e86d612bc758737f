/*
 * Shows a filter chip that opens a dropdown of string options and reports the option the user
 * picks. The chip label shows the current selection, and the menu lists every option, with the
 * selected one disabled. One remembered expanded flag ties the chip click, the menu dismissal and
 * the item clicks together. Haptic feedback is only played on Android 14 (API 34) and above. Raw
 * strings go to the callback, and the formatted versions are only for display.
 */
package com.example.photoswooper.ui.components

import android.os.Build
import android.view.HapticFeedbackConstants
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import com.example.photoswooper.R
import com.example.photoswooper.ui.components.tiny.AnimatedExpandCollapseIcon

/**
 * menuItemIcons is paired with menuItems by position, so any item past the end of the icon array
 * is shown without an icon.
 */
@Composable
fun DropdownFilterChip(
    leadingIconPainter: Painter? = null,
    selectedMenuItem: String,
    filterChipSelected: Boolean = false,
    menuItemsDescription: String,
    menuItems: Array<String>,
    menuItemIcons: Array<Painter> = emptyArray(),
    onSelectionChange: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The open/closed state lives only in this composable, so callers cannot open or close the
    // menu. It survives recomposition but resets when the chip leaves composition.
    val menuExpanded = remember { mutableStateOf(false) }
    val view = LocalView.current

    Column(modifier = modifier) {
        FilterChip(
            selected = filterChipSelected,
            onClick = remember(view) {
                {
                    // This toggles rather than opens, so tapping the chip while the menu is open
                    // closes it. The SDK check limits the call to API 34 and above, where
                    // TOGGLE_ON exists.
                    menuExpanded.value = !menuExpanded.value
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        view.performHapticFeedback(HapticFeedbackConstants.TOGGLE_ON)
                    }
                }
            },
            label = {
                Text(
                    text = selectedMenuItem.getDisplayedString(),
                    style = MaterialTheme.typography.labelLarge
                )
            },
            leadingIcon = {
                leadingIconPainter?.let {
                    // The tint follows filterChipSelected, not the menu state, so the icon colour
                    // changes only when the caller marks the chip as selected.
                    Icon(
                        painter = it,
                        contentDescription = null,
                        modifier = Modifier.size(dimensionResource(id = R.dimen.small_icon)),
                        tint =
                            if (filterChipSelected) {
                                MaterialTheme.colorScheme.onSecondaryContainer
                            } else {
                                MaterialTheme.colorScheme.onSurfaceVariant
                            }
                    )
                }
            },
            trailingIcon = {
                AnimatedExpandCollapseIcon(
                    expanded = menuExpanded.value,
                    contentDescription =
                        "${if (menuExpanded.value) "Hide" else "Display"} " + menuItemsDescription
                )
            },
            colors =
                if (menuExpanded.value) {
                    // While the menu is open, the chip's container is drawn with surfaceContainer
                    // so it stands apart from its resting colours.
                    FilterChipDefaults.filterChipColors()
                        .copy(containerColor = MaterialTheme.colorScheme.surfaceContainer)
                } else {
                    FilterChipDefaults.filterChipColors()
                }
        )

        DropdownMenu(
            expanded = menuExpanded.value,
            onDismissRequest =
                remember(view) {
                    {
                        // Dismissal always sets the flag to false instead of toggling it, so an
                        // outside tap or back press can never reopen the menu.
                        menuExpanded.value = false
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            view.performHapticFeedback(HapticFeedbackConstants.TOGGLE_OFF)
                        }
                    }
                },
            shape = FilterChipDefaults.shape,
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            border =
                FilterChipDefaults.filterChipBorder(
                    enabled = true,
                    selected = false
                )
        ) {
            // indexOf returns the first match, so if a string appears twice, both copies get the
            // icon at the first copy's index.
            menuItems.forEach { item ->
                DropdownMenuItem(
                    text = {
                        Text(item.getDisplayedString(), style = MaterialTheme.typography.labelLarge)
                    },
                    onClick =
                        remember(onSelectionChange, item) {
                            {
                                // An item can only be clicked while the menu is open, so this
                                // toggle closes the menu before the caller is notified. No haptic
                                // is played here.
                                menuExpanded.value = !menuExpanded.value
                                onSelectionChange(item)
                            }
                        },
                    leadingIcon = menuItemIcons.getOrNull(menuItems.indexOf(item))?.let {
                        {
                            Icon(
                                painter = it,
                                contentDescription = null,
                                modifier = Modifier.size(dimensionResource(id = R.dimen.small_icon))
                            )
                        }
                    },
                    enabled = item != selectedMenuItem
                )
            }
        }
    }
}

/**
 * Replaces every underscore with a space and uppercases only the first character, so "date_taken"
 * becomes "Date taken".
 */
private fun String.getDisplayedString(): String {
    return replace("_", " ").replaceFirstChar { it.uppercase() }
}
