// Stand-in for Alerter (com.tapadoo.alerter, not served by any registry here): a banner built in
// code (icon, title, text, buttons) laid over the activity's decor view; it hides after its
// duration, on a click and, when enabled, on a sideways swipe. A new one replaces the last.
package com.tapadoo.alerter

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.math.abs

class Alerter private constructor(private val activity: Activity) {
    private val icon = ImageView(activity).apply { visibility = View.GONE }
    private val title = TextView(activity).apply { visibility = View.GONE }
    private val text = TextView(activity)
    private val buttons = LinearLayout(activity)
    private val alert = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        tag = TAG
        val p = (16 * resources.displayMetrics.density).toInt()
        setPadding(p, p, p, p)
        listOf(icon, title, text, buttons).forEach(::addView)
        setOnClickListener { hide() }
    }
    private var duration = 3000L
    private val handler = Handler(Looper.getMainLooper())
    private val hider = Runnable { hide() }

    fun setTitle(t: CharSequence) = apply { title.text = t; title.visibility = View.VISIBLE }
    fun setTitleAppearance(style: Int) = apply { title.setTextAppearance(style) }
    fun setText(t: CharSequence) = apply { text.text = t }
    fun setTextAppearance(style: Int) = apply { text.setTextAppearance(style) }
    fun setBackgroundResource(res: Int) = apply { alert.setBackgroundResource(res) }
    fun setIcon(res: Int) = apply { icon.setImageResource(res); icon.visibility = View.VISIBLE }
    fun setIconColorFilter(color: Int) = apply { icon.setColorFilter(color) }
    fun setDuration(ms: Long) = apply { duration = ms }

    fun addButton(t: CharSequence, style: Int, onClick: View.OnClickListener) = apply {
        buttons.addView(Button(activity, null, 0, style).apply { text = t; setOnClickListener(onClick) })
    }

    fun enableSwipeToDismiss() = apply {
        var x = 0f
        alert.setOnTouchListener { v, e ->
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> x = e.rawX
                MotionEvent.ACTION_MOVE -> v.translationX = e.rawX - x
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                    if (abs(v.translationX) > v.width / 3) hide() else v.translationX = 0f
            }
            false
        }
    }

    /**
     * Adds the banner to the decor view at once, and hide() removes it at once, with no enter or
     * exit animation, unlike Alerter, which slides the alert in from the top and animates it out.
     */
    fun show(): View {
        decor(activity).addView(alert, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        handler.postDelayed(hider, duration)
        return alert
    }

    private fun hide() {
        handler.removeCallbacks(hider)
        (alert.parent as? ViewGroup)?.removeView(alert)
    }

    companion object {
        private const val TAG = "alerter"
        private fun decor(a: Activity) = a.window.decorView as ViewGroup

        @JvmStatic fun create(activity: Activity): Alerter {
            decor(activity).run { (childCount - 1 downTo 0).map(::getChildAt).filter { it.tag == TAG }.forEach(::removeView) }
            return Alerter(activity)
        }
    }
}
