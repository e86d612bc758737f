/*
 * The decisions an item can carry, each with the icon that stands for it.
 */
package com.example.photoswooper.data.models

import com.example.photoswooper.R

enum class MediaStatus(val iconDrawableId: Int) {
    UNSET(R.drawable.images),
    KEEP(R.drawable.check),
    DELETE(R.drawable.x),
    SNOOZE(R.drawable.timer)
}
