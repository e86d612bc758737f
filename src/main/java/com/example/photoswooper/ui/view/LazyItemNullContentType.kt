package com.example.photoswooper.ui.view

/**
 * Every item gets the same content type, so a composed item can be reused for any other.
 */
internal class LazyItemNullContentType(private val items: List<Any?>): (Int) -> Any? {
    /**
     * The index is still looked up so an out-of-range index throws, then null is returned.
     */
    override fun invoke(index: Int): Any? {
        // The lookup still checks that the index is in range
        items[index]
        return null
    }
}
