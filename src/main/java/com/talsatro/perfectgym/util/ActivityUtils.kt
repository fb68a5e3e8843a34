package com.talsatro.perfectgym.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.tapadoo.alerter.Alerter

fun Context.showToast(text: String, long: Boolean = false) =
    Toast.makeText(this, text, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()

/** Shows a failure's message as a banner on this activity. */
fun Activity.alerterErrorHandler(): (Throwable) -> Unit = { Alerter.create(this).setText(it.message ?: it.toString()).show() }

/** The program's activities: the toolbar's up arrow goes back. */
open class PgAppCompatActivity : AppCompatActivity() {
    /**
     * Returns true, so the home press counts as handled once back has run.
     */
    override fun onOptionsItemSelected(item: MenuItem) =
        if (item.itemId == android.R.id.home) true.also { onBackPressed() } else super.onOptionsItemSelected(item)
}

/**
 * Does nothing when the activity has no support action bar.
 */
fun AppCompatActivity.showBackArrowInToolbar() = supportActionBar?.setDisplayHomeAsUpEnabled(true)

/** The view is laid out under a transparent status bar (edge to edge at the top). */
@Suppress("DEPRECATION")
fun View.setFullscreenMode(activity: Activity) {
    // Only layout flags: the status bar stays shown and the content is drawn under it.
    systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    activity.window.statusBarColor = Color.TRANSPARENT
}
