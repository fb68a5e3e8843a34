/*
 * Checks that OneOfLayout shows only the child whose tag equals selected and hides every other
 * child, including an untagged one. It also checks that each selection is published on
 * selectedTabS.
 */
package com.talsatro.perfectgym.widget

import android.view.View
import androidx.core.view.isVisible
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OneOfLayoutTest {
    @Test
    fun showsOnlyTheSelectedChildAndPublishesTheSelection() {
        val layout = OneOfLayout(ApplicationProvider.getApplicationContext())
        listOf("list", "map", "empty").forEach { layout.addView(View(layout.context).apply { tag = it }) }
        layout.addView(View(layout.context))
        val published = layout.selectedTabS.test()
        layout.selected = "map"
        assertEquals(listOf(false, true, false, false), (0..3).map { layout.getChildAt(it).isVisible })
        assertEquals("map", layout.selected)
        layout.selected = null
        assertEquals(listOf(false, false, false, false), (0..3).map { layout.getChildAt(it).isVisible })
        assertNull(layout.selected)
        // Clearing the selection reads back as null but is published as an empty string.
        published.assertValues("map", "")
    }
}
