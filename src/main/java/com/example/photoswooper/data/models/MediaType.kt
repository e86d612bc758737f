/*
 * Kinds of item; MediaFilter stores them by name, so renaming one breaks saved filters.
 */
package com.example.photoswooper.data.models

enum class MediaType { PHOTO, VIDEO }
