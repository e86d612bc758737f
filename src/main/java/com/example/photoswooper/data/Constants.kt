/*
 * Declares one top-level integer constant, nine, visible package-wide.
 */
package com.example.photoswooper.data

val MAX_TUTORIAL_INDEX = 9
