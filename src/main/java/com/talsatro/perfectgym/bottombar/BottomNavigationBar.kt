/*
 * Builds three equal-width buttons in code for the member card, class rating and profile screens,
 * and merges their throttled clicks into one stream, each click mapped to its button's screen.
 * Taps before anything subscribes to choiceS are not delivered.
 */
package com.talsatro.perfectgym.bottombar

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.util.Screen
import com.talsatro.perfectgym.util.throttledClicks
import io.reactivex.Observable

/**
 * A plain bar of buttons for the screens that need no selection; choiceS sends the one tapped.
 */
class BottomNavigationBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    val choiceS: Observable<Screen>

    init {
        orientation = HORIZONTAL
        setBackgroundResource(R.color.colorPrimaryDark)
        choiceS = Observable.merge(listOf(
            Screen.MEMBER_CARD to R.string.android_bottom_bar_member_card,
            Screen.RATE_CLASS to R.string.android_bottom_bar_rate_classes,
            Screen.EDIT_PROFILE to R.string.android_bottom_bar_profile
        ).map { (screen, label) ->
            Button(context, null, 0, R.style.BottomBarButton).apply {
                setText(label)
                tag = screen
                // Zero width with weight 1 gives each of the three buttons an equal share of the
                // bar.
                addView(this, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            }.throttledClicks().map { screen }
        })
    }
}
