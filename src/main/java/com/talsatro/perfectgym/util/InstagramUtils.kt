/*
 * Converts between an Instagram handle or path and a profile URL; null or empty input gives null.
 */
package com.talsatro.perfectgym.util

import java.net.URI

private const val INSTAGRAM_BASE_URL = "https://instagram.com/"

fun String?.toInstagramProfileUrl(): String? {
    if (this == null) return null
    var nameOrUrl = this.trim()
    while (nameOrUrl.startsWith("/")) {
        nameOrUrl = nameOrUrl.removePrefix("/")
    }
    if (nameOrUrl.isEmpty()) return null
    if (nameOrUrl.startsWith(INSTAGRAM_BASE_URL)) return nameOrUrl
    return INSTAGRAM_BASE_URL + nameOrUrl
}

fun String?.toInstagramProfileName(): String? {
    if (this == null) return null
    if (!startsWith(INSTAGRAM_BASE_URL)) return null
    return try {
        val name = URI.create(this).path.replace("/", "")
        if (name.isBlank()) null else name
    } catch (e: IllegalArgumentException) {
        return null
    }
}
