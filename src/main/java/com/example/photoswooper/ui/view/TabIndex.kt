/*
 * Names the three top-level tabs, ordered review, stats, settings.
 */
package com.example.photoswooper.ui.view

enum class TabIndex {
    REVIEW, STATS, SETTINGS
}
