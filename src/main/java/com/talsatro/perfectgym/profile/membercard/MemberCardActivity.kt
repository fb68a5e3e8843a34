/*
 * Shows the member card screen as its content and passes it, the model typed on MemberCard's State
 * and Event, and the activity to bind.
 */
package com.talsatro.perfectgym.profile.membercard

import android.os.Bundle
import android.view.WindowManager

import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.PGModel
import com.talsatro.perfectgym.bind
import com.talsatro.perfectgym.util.PgAppCompatActivity

class MemberCardActivity : PgAppCompatActivity() {
    private val model: PGModel<MemberCard.State, MemberCard.Event> = DI.provideMemberCardModel()
    /**
     * Lazy, so the view is built in onCreate, not while the activity is constructed.
     */
    private val screen by lazy { MemberCardScreen(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keep the member card out of screenshots and recent-apps previews
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(screen)
        bind(this, model, screen)
    }
}
