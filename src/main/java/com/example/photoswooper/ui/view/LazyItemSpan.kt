/*
 * Turns a per-item span function into an index-based staggered grid span lookup.
 */
package com.example.photoswooper.ui.view

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan

internal class LazyItemSpan(
    private val span: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Throws ClassCastException if span returns another type.
     */
    override fun invoke(index: Int): StaggeredGridItemSpan = span(items[index]) as StaggeredGridItemSpan
}
