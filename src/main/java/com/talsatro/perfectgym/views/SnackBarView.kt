/*
 * Builds a bar in code, with no layout file: a message text beside a close label. Setting text
 * shows or hides the whole bar, and reading it gives null while hidden. Close clicks come out as a
 * throttled stream for the owner to act on; the bar never hides itself.
 */
package com.talsatro.perfectgym.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.util.throttledClicks
import com.talsatro.perfectgym.util.toPx
import io.reactivex.Observable

/** A message bar with a close button; hidden while its text is null. */
class SnackBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val message = TextView(context, null, 0, R.style.SnackBarText)
    private val close = TextView(context, null, 0, R.style.SnackBarText).apply { setText(R.string.android_close) }
    val closeS: Observable<Unit> = close.throttledClicks()

    var text: String?
        get() = message.text.toString().takeIf { isVisible }
        set(value) {
            message.text = value
            isVisible = value != null
        }

    init {
        setBackgroundResource(R.color.colorPrimaryDark)
        // Gives 16 dp of padding at the sides and 8 dp at top and bottom.
        16.toPx(context).let { setPadding(it, it / 2, it, it / 2) }
        // Zero width with weight 1 lets the message take all the space the close label leaves.
        addView(message, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(close)
        isVisible = false
    }
}
