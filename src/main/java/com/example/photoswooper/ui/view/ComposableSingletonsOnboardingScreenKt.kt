/*
 * Supplies the contents of the onboarding buttons as single lambdas kept in an object. Each one
 * takes a RowScope receiver, so its children are laid out side by side inside a button. String and
 * dimension resources are read each time a lambda is composed.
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
 * Shared button contents used by the onboarding screen.
 */
internal object ComposableSingletonsOnboardingScreenKt {
    /**
     * The text comes first, so the caret ends up at the trailing edge. The end padding on the
     * text, not on the icon, makes the gap between them; the caret is decorative and has no
     * description.
     */
    internal val startTutorialButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.start_tutorial),
            modifier = Modifier.padding(end = dimensionResource(R.dimen.padding_xsmall))
        )
        Icon(
            painterResource(R.drawable.caret_right),
            contentDescription = null,
            modifier = Modifier.size(dimensionResource(R.dimen.small_icon))
        )
    }

    internal val skipTutorialButtonContent: @Composable RowScope.() -> Unit = {
        Text("Skip tutorial")
    }
}
