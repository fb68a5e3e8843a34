/*
 * A row of round participant photos, at most MAX_ICONS of them, followed by a "+N" label for the
 * rest. The last list drawn is kept so that equal lists cause no rebuild.
 */
package com.talsatro.perfectgym.classes.details.participants

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.data.DbClassesParticipant
import com.talsatro.perfectgym.util.loadImage
import com.talsatro.perfectgym.util.toPx

/** The first participants' photos in a row, then "+N" for the rest. */
class ParticipantsIcons @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * Null before the first render, so the first call always draws.
     */
    private var shown: List<DbClassesParticipant>? = null

    fun render(participants: List<DbClassesParticipant>) {
        // List equality compares elements, so an equal new list skips reloading all images.
        if (participants == shown) return
        shown = participants
        removeAllViews()
        val size = 36.toPx(context)
        // The size and marginEnd of each icon are computed once per render; the margin is a sixth
        // of the icon size.
        participants.take(MAX_ICONS).forEach {
            addView(ImageView(context).apply {
                contentDescription = it.firstName
                loadImage(url = it.photoUrl, defaultImage = R.drawable.ic_classes_participant_placeholder, size = size, isCircle = true)
            }, LayoutParams(size, size).apply { marginEnd = size / 6 })
        }
        // For example, 9 participants give 6 photos followed by "+3"; 6 or fewer give no label.
        if (participants.size > MAX_ICONS) addView(TextView(context).apply { text = "+${participants.size - MAX_ICONS}" })
    }

    private companion object {
        const val MAX_ICONS = 6
    }
}
