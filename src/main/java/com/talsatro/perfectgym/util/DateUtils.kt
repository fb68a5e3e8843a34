package com.talsatro.perfectgym.util

import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

/** An ISO date ("2021-03-05"), or null when it does not parse. */
fun String.toLocalDate(): LocalDate? = runCatching { LocalDate.parse(this) }.getOrNull()

/** The date in the default locale's medium style, e.g. "Mar 5, 2021". */
fun LocalDate.getDisplayLocalizedDate(): String = format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)).adjustNumerals()

/** Digits of any script (e.g. Arabic-Indic ones that a locale's formatting gives) become ASCII digits; the rest stays. */
fun String.adjustNumerals() = String(CharArray(length) { this[it].let { c -> if (c.isDigit()) '0' + c.digitToInt() else c } })
