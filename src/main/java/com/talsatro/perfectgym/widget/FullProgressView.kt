/*
 * Composite progress widget that inflates its own layout and then exposes text, percentage, image
 * and visibility properties, each writing straight into the bound child views. Setters that change
 * the wreath or either bottom icon then call adjustSmallCircles. That method reads the current
 * visibilities back from the views and re-margins the bottom icons, so those setters must update
 * visibility before calling it.
 */
package com.talsatro.perfectgym.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.databinding.FullProgressViewBinding
import com.talsatro.perfectgym.util.TextViewDelegate
import com.talsatro.perfectgym.util.ViewVisibilityDelegate
import com.talsatro.perfectgym.util.inflate
import com.talsatro.perfectgym.util.loadImage
import com.talsatro.perfectgym.util.setMargins
import com.talsatro.perfectgym.util.toPx

class FullProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * This must stay above the binding initializer, because Kotlin runs init blocks and property
     * initializers in declaration order and bind needs the inflated children to already exist.
     */
    init {
        inflate(R.layout.full_progress_view, true)
    }

    private val binding = FullProgressViewBinding.bind(this)

    var titleTop: String? by TextViewDelegate { binding.titleTopTextView }

    var subtitleTop: String? by TextViewDelegate { binding.subtitleTopTextView }

    var titleMiddle: String? by TextViewDelegate { binding.titleMiddleTextView }

    var subtitleMiddle: String? by TextViewDelegate { binding.subtitleMiddleTextView }

    var subtitleLeft: String? by TextViewDelegate { binding.subtitleLeftTextView }

    var subtitleRight: String? by TextViewDelegate { binding.subtitleRightTextView }

    var subtitleBottom: String? by TextViewDelegate { binding.subtitleBottomTextView }

    var titleBottom: String? by TextViewDelegate { binding.titleBottomTextView }

    var percent: Int?
        get() = binding.progressView.percent
        set(value) {
            // A null percent still drives the bar to 0, while the label is cleared and removed
            // from layout.
            binding.progressView.percent = value ?: 0
            binding.progressTextView.run {
                text = if (value != null) {
                    // A translation that comes back null falls back to an empty label.
                    DI.translate(R.string.android_percent_template, null, value).orEmpty()
                } else {
                    ""
                }
                visibility = if (value == null) View.GONE else View.VISIBLE
            }
        }

    var wreath: Boolean
        get() = binding.fullProgressViewWreath.isVisible
        set(value) {
            // Visibility is set first because adjustSmallCircles reads wreath back through this
            // view's isVisible.
            binding.fullProgressViewWreath.isVisible = value
            adjustSmallCircles()
        }

    var bottomRightImageUrl: String? = null
        set(value) {
            field = value
            binding.bottomRightImageView.run {
                // The image is requested at 48dp converted to pixels, and a null url hides the
                // view. The margins are recomputed only after that visibility change, since they
                // depend on it.
                loadImage(size = 48.toPx(context), centerCrop = true, url = value)
                isVisible = value != null
                adjustSmallCircles()
            }
        }

    var bottomLeftTextLine1: String?
        get() = binding.bottomLeftTextViewLine1.text.toString()
        set(value) {
            binding.bottomLeftTextViewLine1.run {
                text = value
                isVisible = value != null
            }
            binding.bottomLeftImageView.isVisible = binding.bottomLeftTextViewLine1.isVisible || binding.bottomLeftTextViewLine2.isVisible
            adjustSmallCircles()
        }

    var bottomLeftTextLine2: String?
        get() = binding.bottomLeftTextViewLine2.text.toString()
        set(value) {
            binding.bottomLeftTextViewLine2.run {
                text = value
                isVisible = value != null
            }
            binding.bottomLeftImageView.isVisible = binding.bottomLeftTextViewLine1.isVisible || binding.bottomLeftTextViewLine2.isVisible
            adjustSmallCircles()
        }

    var divider by ViewVisibilityDelegate { binding.progressDividerView }

    var ornament by ViewVisibilityDelegate { binding.fullProgressViewOrnament }

    // With the wreath shown the bottom icons lose their bottom margin and move towards the centre
    private fun adjustSmallCircles() {
        // For example, with the wreath on and both icons visible, the horizontal margin is the big
        // dimension. With the wreath on and one icon, it is the centre dimension. With the wreath
        // off, the default dimension is used both horizontally and at the bottom.
        val smallCirclesMargin = resources.getDimensionPixelSize(R.dimen.full_progress_view_icon_margin_default)
        val bigSmallCirclesMargin = resources.getDimensionPixelSize(R.dimen.full_progress_view_icon_margin_big)
        val centerSmallCirclesMargin = resources.getDimensionPixelSize(R.dimen.full_progress_view_icon_margin_center)
        val smallCirclesBottomMargin = if (wreath) 0 else smallCirclesMargin
        val smallCirclesHorizontalMargin = if (wreath && binding.bottomLeftImageView.isVisible && binding.bottomRightImageView.isVisible) {
            bigSmallCirclesMargin
        } else if (wreath) {
            centerSmallCirclesMargin
        } else {
            smallCirclesMargin
        }
        binding.bottomLeftFrameView.setMargins(start = smallCirclesHorizontalMargin, bottom = smallCirclesBottomMargin)
        binding.bottomRightImageView.setMargins(end = smallCirclesHorizontalMargin, bottom = smallCirclesBottomMargin)
    }
}
