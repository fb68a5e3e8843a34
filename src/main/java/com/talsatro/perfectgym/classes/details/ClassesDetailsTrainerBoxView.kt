/*
 * A vertical box with one row holding the trainer's photo, name and a show/hide link, and under it
 * the trainer's description. Each render sets the shown flag from whether a trainer was passed.
 * The link's click reads that flag to decide between ShowTrainerDetails and HideTrainerDetails, so
 * each click asks for the opposite of what is on screen. The view does not change its own
 * visibility; it waits for the next render.
 */
package com.talsatro.perfectgym.classes.details

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.classes.details.ClassesDetails.Event
import com.talsatro.perfectgym.data.ClassesDetails as Details
import com.talsatro.perfectgym.data.TrainerItem
import com.talsatro.perfectgym.util.loadImage
import com.talsatro.perfectgym.util.render
import com.talsatro.perfectgym.util.throttledClicks
import com.talsatro.perfectgym.util.toPx
import io.reactivex.Observable

/** The class's trainer: photo and name, and the trainer's description while shown. */
class ClassesDetailsTrainerBoxView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val row = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
    private val photo = ImageView(context)
    private val name = TextView(context, null, 0, R.style.ClassesDetailsText)
    private val toggle = TextView(context, null, 0, R.style.ClassesDetailsLink)
    private val description = TextView(context, null, 0, R.style.ClassesDetailsText)
    /**
     * Reflects the last render, not the last click, so two quick taps before a render both send
     * the same event.
     */
    private var shown = false
    /**
     * The choice is made at click time from the current flag.
     */
    val eventS: Observable<Event> = toggle.throttledClicks().map { if (shown) Event.HideTrainerDetails else Event.ShowTrainerDetails }

    init {
        orientation = VERTICAL
        // The photo is 48 units square, and its end margin is a quarter of that.
        val size = 48.toPx(context)
        row.addView(photo, LayoutParams(size, size).apply { marginEnd = size / 4 })
        // Zero width with weight 1 lets the name fill the space left between photo and link.
        row.addView(name, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        row.addView(toggle)
        addView(row)
        addView(description)
    }

    /** trainer: the trainer whose details are shown, null while hidden. */
    fun render(details: Details?, trainer: TrainerItem?) {
        shown = trainer != null
        // A placeholder name is shown when there are no details or no trainer name.
        name.text = details?.trainerName ?: DI.translate(R.string.android_classes_details_trainer_name_placeholder)
        photo.loadImage(url = details?.trainerPhotoUrl, defaultImage = R.drawable.ic_photo_placeholder, isCircle = true)
        // The link is hidden when the class has no trainer id, so no toggle event can be sent for
        // it.
        toggle.isVisible = details?.trainerId != null
        toggle.setText(if (shown) R.string.android_classes_details_trainer_hide else R.string.android_classes_details_trainer_show)
        // Passes null while the details are hidden, and an empty string for a shown trainer who
        // has no description.
        description render trainer?.let { it.description ?: "" }
    }
}
