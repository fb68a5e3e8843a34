/*
 * Hosts the class-rating screen: it gets its model from DI, sets a RateClassScreen as content,
 * wires the screen's toolbar as action bar with a back arrow, and binds model and screen. It
 * forwards pause and resume to the model as events.
 */
package com.talsatro.perfectgym.classes.rating

import android.os.Bundle
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.PGModel
import com.talsatro.perfectgym.bind
import com.talsatro.perfectgym.util.PgAppCompatActivity
import com.talsatro.perfectgym.util.put
import com.talsatro.perfectgym.util.showBackArrowInToolbar

class RateClassActivity : PgAppCompatActivity() {

    private val model: PGModel<RateClass.State, RateClass.Event> = DI.provideRateClassModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val screen = RateClassScreen(this)
        setContentView(screen)
        setupToolbar(screen)
        bind(model, screen)
    }

    override fun onPause() {
        // ActivityPaused is sent before super.onPause, and ActivityResumed after super.onResume,
        // so the model hears of the pause while the activity is still resumed and of the resume
        // only once it is.
        put(model.events, RateClass.Event.ActivityPaused)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        put(model.events, RateClass.Event.ActivityResumed)
    }

    private fun setupToolbar(screen: RateClassScreen) {
        setSupportActionBar(screen.toolbar)
        showBackArrowInToolbar()
    }
}
