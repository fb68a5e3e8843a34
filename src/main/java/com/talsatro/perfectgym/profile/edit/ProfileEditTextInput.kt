/*
 * Combines a title, an editable field, an icon and an error label into one reusable form row. All
 * configuration is read from XML attributes once, in `init`. After that, callers use only `value`
 * to read or replace the text and `showError` to fade the error label in or out. The input type is
 * chosen from an integer attribute mapped onto `MyInputType`.
 */
package com.talsatro.perfectgym.profile.edit

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.talsatro.perfectgym.R
import com.talsatro.perfectgym.databinding.ProfileEditTextInputBinding
import com.talsatro.perfectgym.util.fadeIn
import com.talsatro.perfectgym.util.fadeOut
import com.talsatro.perfectgym.util.getCompatColor
import com.talsatro.perfectgym.util.getStringOrNull
import com.talsatro.perfectgym.util.getTranslatedString
import com.talsatro.perfectgym.util.withStyledAttrArray

class ProfileEditTextInput @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    ConstraintLayout(context, attrs, defStyle) {

    /**
     * Passing `this` as the parent attaches the inflated layout as children of this view.
     */
    val binding = ProfileEditTextInputBinding.inflate(LayoutInflater.from(context), this)

    init {
        withStyledAttrArray(attrs, R.styleable.ProfileEditTextInput, defStyle) {
            with(binding) {
                // A missing title attribute becomes an empty string rather than null, as do the
                // hint and error.
                titleView.text = it.getTranslatedString(R.styleable.ProfileEditTextInput_pet_title).orEmpty()
                with(editView) {
                    hint = it.getTranslatedString(R.styleable.ProfileEditTextInput_pet_hint).orEmpty()
                    // Fields are enabled unless the attribute says otherwise; the text color below
                    // reads `isEnabled` after it is set, so it follows the attribute.
                    isEnabled = it.getBoolean(R.styleable.ProfileEditTextInput_pet_enabled, true)
                    setTextColor(getCompatColor(if (isEnabled) R.color.colorNavigationActiveText else R.color.colorNavigationText))
                }
                errorView.text = it.getTranslatedString(R.styleable.ProfileEditTextInput_pet_error).orEmpty()
                setIcon(it.getDrawable(R.styleable.ProfileEditTextInput_pet_leftIcon))
                // The guideline percent sets the title column's share of the width; the default
                // 0.4 gives 40%.
                setTitleColumnWidth(it.getFloat(R.styleable.ProfileEditTextInput_pet_titleColumnWidth, 0.4f))
                // The attribute is an ordinal into `MyInputType`, so 2 selects PHONE. When the
                // attribute is absent, -1 falls back to TEXT.
                setInputType(it.getInt(R.styleable.ProfileEditTextInput_pet_inputType, -1).let { if (it >= 0) MyInputType.values()[it] else MyInputType.TEXT })
            }
        }
    }

    /**
     * Reading goes through `getStringOrNull`; writing replaces the whole text.
     */
    var value: String?
        get() = binding.editView.getStringOrNull()
        set(value) {
            binding.editView.setText(value)
        }

    /**
     * Returns the binding, because `apply` is used to chain the fade call.
     */
    fun showError(visible: Boolean) = binding.apply {
        if (visible) errorView.fadeIn() else errorView.fadeOut()
    }

    private fun setInputType(inputType: MyInputType) {
        binding.editView.inputType = when (inputType) {
            MyInputType.EMAIL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            MyInputType.TEXT -> InputType.TYPE_CLASS_TEXT
            MyInputType.NAME -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
            MyInputType.PHONE -> InputType.TYPE_CLASS_PHONE
        }
    }

    private fun setTitleColumnWidth(width: Float) {
        binding.columnGuide.setGuidelinePercent(width)
    }

    /**
     * With no icon the view is hidden instead of showing an empty image.
     */
    private fun setIcon(icon: Drawable?) {
        binding.iconView.run {
            setImageDrawable(icon)
            isVisible = icon != null
        }
    }

    /**
     * The declaration order defines the ordinals read in `init`, so reordering changes which type
     * each XML value selects.
     */
    enum class MyInputType { EMAIL, NAME, PHONE, TEXT }
}
