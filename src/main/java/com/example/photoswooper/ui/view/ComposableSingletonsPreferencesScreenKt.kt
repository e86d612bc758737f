/*
 * Collects the fixed pieces the preferences screen plugs into slots: a caret, back text and a back
 * icon, plus dialog and restart button contents. The slot-filling pieces take no receiver, while
 * the button contents take RowScope for a button's row. Each is held once in the object, so the
 * same lambda is handed over on every recomposition.
 */
package com.example.photoswooper.ui.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.example.photoswooper.R

/**
 * Shared texts, icons and button contents used by the preferences screen.
 */
internal object ComposableSingletonsPreferencesScreenKt {
    /**
     * This lambda and the next two have no receiver, so they fit plain composable slots rather
     * than a button's row content. The icons pass a null description, leaving them without an
     * accessibility label.
     */
    internal val caretRightIcon: @Composable () -> Unit = {
        Icon(painterResource(R.drawable.caret_right), contentDescription = null)
    }

    internal val backText: @Composable () -> Unit = {
        Text("Back")
    }

    internal val backIcon: @Composable () -> Unit = {
        Icon(painterResource(R.drawable.arrow_left), contentDescription = null)
    }

    internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    internal val confirmButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.confirm))
    }

    /**
     * Restart-later and restart-now are separate lambdas, so a dialog can place each in its own
     * button slot.
     */
    internal val restartLaterButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.restart_later))
    }

    internal val restartNowButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.restart_now))
    }

    /**
     * The icon comes before the text, and start padding on the text sets the gap between them.
     * This icon is sized with xsmall_icon, where the other sized icons in these objects use
     * small_icon.
     */
    internal val dismissButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            painterResource(R.drawable.x),
            contentDescription = null,
            modifier = Modifier.size(dimensionResource(R.dimen.xsmall_icon))
        )
        Text(
            stringResource(R.string.dismiss),
            modifier = Modifier.padding(start = dimensionResource(R.dimen.padding_small))
        )
    }
}
