/*
 * Frame that shows only the children whose tag string matches the selected key and publishes each
 * selection through a relay, which replays the latest value to new subscribers.
 */
package com.talsatro.perfectgym.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.talsatro.perfectgym.util.getViews
import com.jakewharton.rxrelay2.BehaviorRelay

class OneOfLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    var selected: String?
        get() = getViews().find(View::isVisible)?.tag?.toString()
        set(value) {
            // A null value matches no child, so every child is hidden and the relay receives an
            // empty string.
            getViews().forEach { it.isVisible = it.tag != null && it.tag.toString() == value }
            selectedTabS.accept(value.orEmpty())
        }

    val selectedTabS: BehaviorRelay<String> = BehaviorRelay.create<String>()
}
