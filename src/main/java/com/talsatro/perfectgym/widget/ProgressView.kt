/*
 * Draws a circular progress ring. Setting percent triggers a redraw; onDraw paints the full faint
 * track first, then the accent arc over it.
 */
package com.talsatro.perfectgym.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.util.getCompatColor
import com.talsatro.perfectgym.util.toPx

/** A ring: a faint track and, from the top clockwise, an arc of percent (0..100) of it. */
class ProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var percent = 0
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 8.toPx(context).toFloat()
    }
    private val oval = RectF()

    override fun onDraw(canvas: Canvas) {
        val half = paint.strokeWidth / 2
        // Insetting by half the stroke width keeps the whole stroke inside the view's bounds.
        oval.set(half, half, width - half, height - half)
        // Semi-transparent white for the track.
        paint.color = 0x33FFFFFF
        canvas.drawArc(oval, 0f, 360f, false, paint)
        paint.color = getCompatColor(R.color.colorAccent)
        // An angle of -90 is twelve o'clock, and each percent sweeps 3.6 degrees, so 25 sweeps 90.
        // Values outside 0..100 are clamped, not rejected.
        canvas.drawArc(oval, -90f, percent.coerceIn(0, 100) * 3.6f, false, paint)
    }
}
