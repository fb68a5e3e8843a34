package com.talsatro.perfectgym.util

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.jakewharton.rxbinding3.view.clicks
import com.talsatro.perfectgym.DI
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Returns the inflated view rather than the parent while attachToRoot is false.
 */
fun ViewGroup.inflate(layout: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layout, this, attachToRoot)

/** Clicks (on the main thread, where the view reports them), the first of each 500 ms only. */
fun View.throttledClicks(): Observable<Unit> = clicks().throttleFirst(500, TimeUnit.MILLISECONDS)

/**
 * dp to px, rounded: 16 dp at density 2.75 gives 44 px.
 */
fun Int.toPx(context: Context) = (this * context.resources.displayMetrics.density).roundToInt()

fun Context.getCompatColor(id: Int) = ContextCompat.getColor(this, id)
fun View.getCompatColor(id: Int) = context.getCompatColor(id)
fun Context.getCompatDrawable(id: Int) = ContextCompat.getDrawable(this, id)

/** Shows the text, or hides the view (GONE) when there is none. */
infix fun TextView.render(value: String?) {
    text = value
    // isVisible false means GONE, so the view takes no room.
    isVisible = value != null
}

/**
 * Loads an image with Glide. The placeholder shows while loading, on failure and for a null url; a
 * null url without a placeholder clears the view. size bounds the decoded image (px); centerCrop,
 * roundedCornerRadius (px) and isCircle are applied in that order.
 */
fun ImageView.loadImage(url: String?, defaultImage: Int? = null, size: Int? = null, isCircle: Boolean = false,
                        roundedCornerRadius: Int? = null, centerCrop: Boolean = false) {
    // A null url goes to Glide, which shows the placeholder or clears the view.
    var r = Glide.with(this).load(url)
    defaultImage?.let { r = r.placeholder(it) }
    // One value bounds both width and height.
    size?.let { r = r.override(it) }
    // Transformations run in list order; the ones not asked for are left out.
    r.transform(*listOfNotNull(CenterCrop().takeIf { centerCrop }, roundedCornerRadius?.let { RoundedCorners(it) },
        CircleCrop().takeIf { isCircle }).toTypedArray()).into(this)
}

fun ImageView.loadImage(imageUrl: String?, placeholderId: Int, maxSizePx: Int) = loadImage(url = imageUrl, defaultImage = placeholderId, size = maxSizePx)

/** roundedCorners: the photo is cropped to a circle. */
fun ImageView.loadImage(url: String?, placeholder: Int, roundedCorners: Boolean, maxPhotoSizePx: Int) =
    loadImage(url = url, defaultImage = placeholder, size = maxPhotoSizePx, isCircle = roundedCorners)

/** Stops a pending load. */
fun ImageView.cancelLoadImage() = Glide.with(this).clear(this)

/**
 * The load is cancelled first, so a pending load cannot set an image after the clear.
 */
fun ImageView.clearImage() {
    cancelLoadImage()
    setImageDrawable(null)
}

fun View.fadeIn() {
    // Starts from transparent only when hidden; a visible view fades from its current alpha.
    if (!isVisible) {
        alpha = 0f
        isVisible = true
    }
    animate().alpha(1f)
}

/** Fades to transparent, then GONE (unless a fadeIn came first). */
fun View.fadeOut() {
    // The view is hidden only when the fade has ended.
    animate().alpha(0f).withEndAction { isVisible = false }
}

/** Sets the given margins (px), keeping the others. */
fun View.setMargins(start: Int? = null, top: Int? = null, end: Int? = null, bottom: Int? = null) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        // A null argument keeps the current margin.
        it.marginStart = start ?: it.marginStart
        it.topMargin = top ?: it.topMargin
        it.marginEnd = end ?: it.marginEnd
        it.bottomMargin = bottom ?: it.bottomMargin
        // Assigning layoutParams back makes the view lay out again with the new margins; views
        // without margin params are left as they are.
        layoutParams = it
    }
}

fun ViewGroup.getViews() = children.toList()

/** The text, or null when blank. */
fun EditText.getStringOrNull() = text?.toString()?.takeIf { it.isNotBlank() }

/** Reads the view's styled attributes and recycles the array. */
fun View.withStyledAttrArray(attrs: AttributeSet?, styleable: IntArray, defStyle: Int, block: (TypedArray) -> Unit) =
    context.obtainStyledAttributes(attrs, styleable, defStyle, 0).also(block).recycle()

/** A string attribute: a string resource through the translator, or a literal. */
fun TypedArray.getTranslatedString(index: Int): String? =
    getResourceId(index, 0).takeIf { it != 0 }?.let { DI.translate(it) } ?: getString(index)

/** A String? property shown in a TextView (see render). */
class TextViewDelegate(private val view: () -> TextView) : ReadWriteProperty<Any?, String?> {
    // A hidden view reads as null, whatever text it still holds.
    override fun getValue(thisRef: Any?, property: KProperty<*>) = view().run { if (isVisible) text.toString() else null }
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) = view() render value
}

/** A Boolean property: whether the view is visible (else GONE). */
class ViewVisibilityDelegate(private val view: () -> View) : ReadWriteProperty<Any?, Boolean> {
    override fun getValue(thisRef: Any?, property: KProperty<*>) = view().isVisible
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
        view().isVisible = value
    }
}

abstract class ViewHolderBinder<Item>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: Item)
}

/** Binds items[position]; the stable id is the position. */
abstract class BasicAdapter<Item>(val items: List<Item>) : RecyclerView.Adapter<ViewHolderBinder<Item>>() {
    override fun onBindViewHolder(holder: ViewHolderBinder<Item>, position: Int) = holder.bind(items[position])
    override fun getItemCount() = items.size
    /**
     * The id follows the position, not the item.
     */
    override fun getItemId(position: Int) = position.toLong()
}
