/*
 * Draws a caret icon that points up when expanded and down when collapsed, with an optional click
 * handler. The reduce-animations setting is read from the app's DataStore as a flow and collected
 * into Compose state. That setting picks the spring stiffness for the rotation, and the angle is
 * then applied through the modifier chain before the icon is drawn.
 */
package com.example.photoswooper.ui.components.tiny

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import com.example.photoswooper.R
import com.example.photoswooper.data.BooleanPreference
import com.example.photoswooper.dataStore
import com.example.photoswooper.utils.DataStoreInterface

@Composable
fun AnimatedExpandCollapseIcon(
    modifier: Modifier = Modifier,
    expanded: Boolean,
    onClick: (() -> Unit)? = null,
    contentDescription: String
) {
    val context = LocalContext.current
    // Starts as false, so the full animation is used until the stored value arrives.
    val reduceAnimations = DataStoreInterface(context.dataStore)
        .getBooleanSettingValue(BooleanPreference.REDUCE_ANIMATIONS.setting)
        .collectAsState(false).value



    // Animates toward 180 degrees when expanded and 0 when collapsed; flipping expanded midway
    // retargets the spring from the current angle and velocity.
    val rotation by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioLowBouncy,
            stiffness = if(!reduceAnimations) Spring.StiffnessMediumLow else 0f
        ),
        label = "filterChipCaretRotation"
    )

    val finalModifier = modifier
        .size(dimensionResource(R.dimen.small_icon))
        .rotate(rotation)
        .let {
            // Clickable is added only when a handler is given, so an icon without one gets no
            // click behaviour.
            if (onClick != null) it.clickable(onClick = onClick)
            else it
        }

    Icon(
        painter = painterResource(R.drawable.caret_down),
        contentDescription = contentDescription,
        modifier = finalModifier,
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )


}
