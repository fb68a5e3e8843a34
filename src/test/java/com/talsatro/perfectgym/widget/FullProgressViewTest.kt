/*
 * Checks under Robolectric that FullProgressView shows its top and middle titles and its percent
 * label, and that the margins of its two bottom icons change with the wreath flag and with whether
 * one or both icons have content. Each property set on the view lays out its inner views again at
 * once, so the assertions read the binding straight after each set, with no layout pass.
 */
package com.talsatro.perfectgym.widget

import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import androidx.core.view.isVisible
import androidx.test.core.app.ApplicationProvider
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.databinding.FullProgressViewBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FullProgressViewTest {
    private val view = FullProgressView(ApplicationProvider.getApplicationContext())
    /**
     * Binds onto the view's own children so the test can read its inner views directly.
     */
    private val b = FullProgressViewBinding.bind(view)
    private fun dimen(id: Int) = view.resources.getDimensionPixelSize(id)
    /**
     * Gives [start, end, bottom], the order every margin assertion below uses; the cast throws if
     * an icon's layout params are not MarginLayoutParams.
     */
    private fun View.margins() = (layoutParams as MarginLayoutParams).run { listOf(marginStart, marginEnd, bottomMargin) }
    /**
     * A local android.resource Uri to a bundled drawable, enough to count as a set right-hand
     * image.
     */
    private val photo = "android.resource://${view.context.packageName}/${R.drawable.ic_photo_placeholder}"

    @Test
    fun showsTitlesPercentAndBigIconMarginsWithWreathAndBothIcons() {
        view.apply { titleTop = "Level"; titleMiddle = "Gold"; percent = 40; wreath = true; bottomLeftTextLine1 = "12"; bottomRightImageUrl = photo }
        // subtitleTop is never set here, so it stays null.
        assertEquals(listOf("Level", null, "Gold"), listOf(view.titleTop, view.subtitleTop, view.titleMiddle))
        assertEquals("40%", b.progressTextView.text.toString())
        val big = dimen(R.dimen.full_progress_view_icon_margin_big)
        // With the wreath and both icons set, each icon gets the big margin on its outer side only
        // (start for the left, end for the right) and no bottom margin.
        assertEquals(listOf(big, 0, 0), b.bottomLeftFrameView.margins())
        assertEquals(listOf(0, big, 0), b.bottomRightImageView.margins())
        // Clearing the percent hides its label instead of showing an empty text.
        view.percent = null
        assertFalse(b.progressTextView.isVisible)
    }

    @Test
    fun smallCirclesHaveDefaultMarginsWithoutWreathAndCentreOnesWithWreathAndOneIcon() {
        val default = dimen(R.dimen.full_progress_view_icon_margin_default)
        val center = dimen(R.dimen.full_progress_view_icon_margin_center)
        view.bottomLeftTextLine2 = "kcal"
        view.bottomRightImageUrl = photo
        // Without the wreath, each icon gets the default margin on its outer side and at the
        // bottom.
        assertEquals(listOf(default, 0, default), b.bottomLeftFrameView.margins())
        assertEquals(listOf(0, default, default), b.bottomRightImageView.margins())
        view.bottomRightImageUrl = null
        view.wreath = true
        // With the wreath and only the left icon set, both icons move to the centre margin on
        // their outer side and lose the bottom margin.
        assertEquals(listOf(center, 0, 0), b.bottomLeftFrameView.margins())
        assertEquals(listOf(0, center, 0), b.bottomRightImageView.margins())
    }
}
