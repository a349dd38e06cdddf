/*
 * Gives every list row the same pixel margins through RecyclerView's offset callback, with one
 * optional exception for the first row's top.
 */
package com.brirotra.connect.app.ux.custom

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the rows of a list by fixed offsets, in pixels. firstRowTop says whether the first row
 * also gets the top offset; when false it starts flush with the top of the list.
 */
class DividerItemDecoration(
    private val left: Int,
    private val top: Int,
    private val right: Int,
    private val bottom: Int,
    private val firstRowTop: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val isFirst = parent.getChildAdapterPosition(view) == 0
        // Example: with top 16 and firstRowTop false, position 0 gets a top of 0 and every other
        // row 16; a view with no adapter position (-1) gets 16.
        outRect.set(left, if (isFirst && !firstRowTop) 0 else top, right, bottom)
    }
}
