/*
 * Maps each activity class to a Screen value. getScreen finds the value whose activity is the
 * caller's exact class and falls back to NONE when none matches.
 */
package com.talsatro.perfectgym.util

import android.app.Activity
import com.talsatro.perfectgym.classes.details.ClassesDetailsActivity
import com.talsatro.perfectgym.classes.rating.RateClassActivity
import com.talsatro.perfectgym.classes.signup.ClassSignupActivity
import com.talsatro.perfectgym.profile.edit.EditProfileActivity
import com.talsatro.perfectgym.profile.membercard.MemberCardActivity

/**
 * The program's screens, one per activity, plus BACK (leave the current one).
 */
enum class Screen(val activity: Class<out Activity>?) {
    MEMBER_CARD(MemberCardActivity::class.java),
    CLASSES_DETAILS(ClassesDetailsActivity::class.java),
    CLASS_SIGNUP(ClassSignupActivity::class.java),
    RATE_CLASS(RateClassActivity::class.java),
    EDIT_PROFILE(EditProfileActivity::class.java),
    /**
     * BACK and NONE carry no activity, so getScreen never matches them and never returns BACK.
     */
    BACK(null),
    NONE(null)
}

val BACK = Screen.BACK

fun Activity.getScreen(): Screen = Screen.values().firstOrNull { it.activity == javaClass } ?: Screen.NONE
