/*
 * Keeps the chosen birth date as a LocalDate and shows it as localized medium-style text, or a
 * translated placeholder when none is set. Tapping it opens a DatePickerDialog, whose result goes
 * back through the birthDate setter and so updates the text.
 */
package com.talsatro.perfectgym.profile.edit

import android.app.DatePickerDialog
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.R
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

/** Shows the birth date; a tap opens a date picker that ends at [now]. */
class EditProfileBirthdateLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    var birthDate: LocalDate? = null
        set(value) {
            field = value
            text = value?.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)) ?: DI.translate(R.string.android_edit_profile_no_birth_date)
        }
    var now: Instant = Instant.now(DI.clock)

    init {
        // Assigning null runs the setter, so the placeholder shows from the start.
        birthDate = null
        setOnClickListener {
            val date = birthDate ?: now.atZone(ZoneId.systemDefault()).toLocalDate()
            // DatePicker months run from 0 to 11, hence m + 1 and monthValue - 1: May is 4 in the
            // picker and 5 in LocalDate.
            DatePickerDialog(context, { _, y, m, d -> birthDate = LocalDate.of(y, m + 1, d) }, date.year, date.monthValue - 1, date.dayOfMonth)
                .apply { datePicker.maxDate = now.toEpochMilli() }.show()
        }
    }
}
