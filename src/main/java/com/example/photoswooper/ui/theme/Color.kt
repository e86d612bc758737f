/*
 * Defines fixed, fully opaque colours as top-level constants: one set with a Light suffix and one
 * with a Dark suffix, using the same role names in the same order. Many values recur across roles
 * and across the two sets, so changing one colour may call for matching changes to its twins.
 */
package com.example.photoswooper.ui.theme

import androidx.compose.ui.graphics.Color

val primaryLight = Color(0xFF216A4D)
val onPrimaryLight = Color(0xFFFFFFFF)
/**
 * The primary, secondary, tertiary and error container pairs swap between sets, e.g.
 * primaryContainerLight equals onPrimaryContainerDark and onPrimaryContainerLight equals
 * primaryContainerDark.
 */
val primaryContainerLight = Color(0xFFA9F2CC)
val onPrimaryContainerLight = Color(0xFF005237)
val secondaryLight = Color(0xFF006A66)
val onSecondaryLight = Color(0xFFFFFFFF)
val secondaryContainerLight = Color(0xFF9DF1EB)
val onSecondaryContainerLight = Color(0xFF00504C)
val tertiaryLight = Color(0xFF3D6473)
val onTertiaryLight = Color(0xFFFFFFFF)
val tertiaryContainerLight = Color(0xFFC0E9FB)
val onTertiaryContainerLight = Color(0xFF244C5A)
val errorLight = Color(0xFFBA1A1A)
val onErrorLight = Color(0xFFFFFFFF)
val errorContainerLight = Color(0xFFFFDAD6)
val onErrorContainerLight = Color(0xFF93000A)
/**
 * Background, surface and surfaceBright share one value in the light set, and onBackground and
 * onSurface share another.
 */
val backgroundLight = Color(0xFFF5FBF5)
val onBackgroundLight = Color(0xFF171D19)
val surfaceLight = Color(0xFFF5FBF5)
val onSurfaceLight = Color(0xFF171D19)
val surfaceVariantLight = Color(0xFFDCE5DD)
val onSurfaceVariantLight = Color(0xFF404943)
val outlineLight = Color(0xFF707973)
val outlineVariantLight = Color(0xFFC0C9C1)
val scrimLight = Color(0xFF000000)
val inverseSurfaceLight = Color(0xFF2C322E)
val inverseOnSurfaceLight = Color(0xFFEDF2EC)
/**
 * inversePrimaryLight equals primaryDark, and inversePrimaryDark equals primaryLight.
 */
val inversePrimaryLight = Color(0xFF8ED5B1)
val surfaceDimLight = Color(0xFFD6DBD6)
val surfaceBrightLight = Color(0xFFF5FBF5)
val surfaceContainerLowestLight = Color(0xFFFFFFFF)
val surfaceContainerLowLight = Color(0xFFF0F5EF)
val surfaceContainerLight = Color(0xFFEAEFE9)
val surfaceContainerHighLight = Color(0xFFE4EAE4)
val surfaceContainerHighestLight = Color(0xFFDEE4DE)

val primaryDark = Color(0xFF8ED5B1)
val onPrimaryDark = Color(0xFF003825)
val primaryContainerDark = Color(0xFF005237)
val onPrimaryContainerDark = Color(0xFFA9F2CC)
val secondaryDark = Color(0xFF80D5CF)
val onSecondaryDark = Color(0xFF003735)
val secondaryContainerDark = Color(0xFF00504C)
val onSecondaryContainerDark = Color(0xFF9DF1EB)
val tertiaryDark = Color(0xFFA5CCDE)
val onTertiaryDark = Color(0xFF063543)
val tertiaryContainerDark = Color(0xFF244C5A)
val onTertiaryContainerDark = Color(0xFFC0E9FB)
val errorDark = Color(0xFFFFB4AB)
val onErrorDark = Color(0xFF690005)
val errorContainerDark = Color(0xFF93000A)
val onErrorContainerDark = Color(0xFFFFDAD6)
val backgroundDark = Color(0xFF0F1511)
val onBackgroundDark = Color(0xFFDEE4DE)
/**
 * surfaceDark repeats backgroundDark and surfaceDimDark, while onSurfaceDark repeats
 * onBackgroundDark.
 */
val surfaceDark = Color(0xFF0F1511)
val onSurfaceDark = Color(0xFFDEE4DE)
val surfaceVariantDark = Color(0xFF404943)
val onSurfaceVariantDark = Color(0xFFC0C9C1)
val outlineDark = Color(0xFF8A938C)
/**
 * outlineVariantDark reuses surfaceVariantDark, which also equals onSurfaceVariantLight.
 */
val outlineVariantDark = Color(0xFF404943)
val scrimDark = Color(0xFF000000)
/**
 * inverseSurfaceDark matches onSurfaceDark and surfaceContainerHighestLight, and
 * inverseOnSurfaceDark matches inverseSurfaceLight.
 */
val inverseSurfaceDark = Color(0xFFDEE4DE)
val inverseOnSurfaceDark = Color(0xFF2C322E)
val inversePrimaryDark = Color(0xFF216A4D)
val surfaceDimDark = Color(0xFF0F1511)
val surfaceBrightDark = Color(0xFF353B37)
val surfaceContainerLowestDark = Color(0xFF0A0F0C)
val surfaceContainerLowDark = Color(0xFF171D19)
val surfaceContainerDark = Color(0xFF1B211D)
val surfaceContainerHighDark = Color(0xFF252B28)
val surfaceContainerHighestDark = Color(0xFF303632)
