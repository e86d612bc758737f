/*
 * The text of one tutorial card, empty by default; the icon may be null.
 */
package com.example.photoswooper.data.uistates

import androidx.compose.ui.text.AnnotatedString

data class TutorialUiState(
    val tutorialCardIconDrawableId: Int? = null,
    val tutorialCardTitle: String = "",
    val tutorialCardBody: AnnotatedString = AnnotatedString("")
)
