package com.talsatro.perfectgym

import com.talsatro.perfectgym.util.Screen

/**
 * No screen of this program shows the user's location.
 */
val Screen.isUsingLocation: Boolean
    get() = false
