package com.example.photoswooper.ui.components

/** Where a swiped item comes to rest, as a horizontal offset in pixels. */
enum class DragAnchors(val offset: Float) {
    /**
     * Left and Right are mirror offsets of 400 pixels; Center is the rest position.
     */
    Left(-400f),
    Center(0f),
    Right(400f)
}
