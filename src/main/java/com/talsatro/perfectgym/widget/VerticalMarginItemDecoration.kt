/*
 * Adds a fixed gap between RecyclerView rows, converted from dp to px once at construction.
 */
package com.talsatro.perfectgym.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.talsatro.perfectgym.util.toPx

/** margin (dp) between consecutive rows: above every row but the first. */
class VerticalMarginItemDecoration(context: Context, margin: Int) : RecyclerView.ItemDecoration() {
    private val px = margin.toPx(context)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Position 0, and views with no adapter position (-1, e.g. while being removed), get no
        // offset.
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = px
    }
}
