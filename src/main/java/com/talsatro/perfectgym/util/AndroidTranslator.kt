/*
 * Resolves a string resource, or a plural form when a quantity is given, with its format
 * arguments. It prefers the current activity's resources and falls back to the application's, then
 * passes the text through adjustNumerals.
 */
package com.talsatro.perfectgym.util

import com.talsatro.perfectgym.DI

object AndroidTranslator : Translator {
    override fun invoke(textId: Int,
                        quantity: Int?,
                        vararg formatArgs: Any): String =
        (currentActivity?.let {
            // A null quantity selects getString, so format arguments are still applied.
            quantity?.let { quantity -> it.resources.getQuantityString(textId, quantity, *formatArgs) }
                ?: it.getString(textId, *formatArgs)
        } ?: DI.provideApplication().let {
            quantity?.let { quantity -> it.resources.getQuantityString(textId, quantity, *formatArgs) }
                ?: it.getString(textId, *formatArgs)
        }).adjustNumerals()
}
