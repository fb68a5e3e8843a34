/*
 * Checks the RecyclerView helpers setupAdapter and basicAdapterWithConstructors by building a real
 * RecyclerView with a LinearLayoutManager and laying it out at a fixed size. It then reads each
 * row back as its text1 text and the simple name of its root view class.
 */
package com.talsatro.perfectgym.widget

import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.talsatro.perfectgym.util.ViewHolderBinder
import com.talsatro.perfectgym.util.basicAdapterWithConstructors
import com.talsatro.perfectgym.util.setupAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A RecyclerView creates its row views only during layout, so a detached list must be measured and
 * laid out by hand; 1080x4000 px exactly leaves room for all three short rows.
 */
fun <V : View> V.laidOut() = apply {
    measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
}

@RunWith(RobolectricTestRunner::class)
class RecyclerUtilsTest {
    private val items = listOf("a", "b", "c")
    /**
     * Sorting by top gives on-screen order whatever the child index order is, so the reversed case
     * is judged by what is seen.
     */
    private fun list(setup: RecyclerView.() -> Unit) = RecyclerView(ApplicationProvider.getApplicationContext())
        .apply { layoutManager = LinearLayoutManager(context); setup() }.laidOut()
        .children.sortedBy { it.top }.map { it.findViewById<TextView>(android.R.id.text1).text.toString() to it.javaClass.simpleName }.toList()

    private fun holder(view: View) = object : ViewHolderBinder<String>(view) {
        override fun bind(item: String) { view.findViewById<TextView>(android.R.id.text1).text = item }
    }

    @Test
    fun setupAdapterBindsEveryItemReversedWhenAsked() {
        // The cast holds because the root of simple_list_item_1 is itself the text1 TextView.
        val bind = { h: ViewHolderBinder<String>, item: String -> (h.itemView as TextView).text = item }
        assertEquals(items, list { setupAdapter(items, android.R.layout.simple_list_item_1, bind) }.map { it.first })
        // With reversed = true the rows are expected as c, b, a.
        assertEquals(items.reversed(), list { setupAdapter(items, android.R.layout.simple_list_item_1, bind, reversed = true) }.map { it.first })
    }

    @Test
    fun basicAdapterWithConstructorsPicksTheLayoutPerPosition() {
        val layouts = listOf(android.R.layout.simple_list_item_1, android.R.layout.simple_list_item_2, android.R.layout.simple_list_item_1)
        // The factory gets the adapter position; position 1 inflates simple_list_item_2, whose
        // root is a TwoLineListItem, so the class name shows which layout each row got.
        val rows = list { adapter = basicAdapterWithConstructors(items) { layouts[it] to ::holder } }
        assertEquals(listOf("a" to "TextView", "b" to "TwoLineListItem", "c" to "TextView"), rows)
    }
}
