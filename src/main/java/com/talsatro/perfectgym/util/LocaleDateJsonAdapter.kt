/*
 * Moshi adapter between yyyy-MM-dd date text and LocalDate; a null date is written as null.
 */
package com.talsatro.perfectgym.util

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.ToJson
import org.threeten.bp.LocalDate

object LocaleDateJsonAdapter {
    @FromJson
    fun fromJson(reader: JsonReader): LocalDate? {
        // readJsonValue consumes the whole value. A non-string value, such as JSON null or a
        // number, yields null, while a malformed string makes LocalDate.parse throw.
        return (reader.readJsonValue() as? String)?.let {
            LocalDate.parse(it)
        }
    }

    @ToJson
    fun toJson(value: LocalDate?): String? {
        return value?.toString()
    }
}
