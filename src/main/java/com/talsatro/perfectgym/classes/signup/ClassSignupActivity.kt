/*
 * Hosts the class sign-up screen. It creates the view and binds it to the model obtained from DI,
 * so states and events flow between them. It also attaches an event logger and forwards pause and
 * resume to the model as events.
 */
package com.talsatro.perfectgym.classes.signup

import android.os.Bundle
import android.view.MenuItem

import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.PGModel
import com.talsatro.perfectgym.bind
import com.talsatro.perfectgym.util.FirebaseLogger
import com.talsatro.perfectgym.util.PgAppCompatActivity
import com.talsatro.perfectgym.util.bindLogger
import com.talsatro.perfectgym.util.put
import com.talsatro.perfectgym.util.showBackArrowInToolbar

class ClassSignupActivity : PgAppCompatActivity() {

    private val model: PGModel<ClassSignup.State, ClassSignup.Event> = DI.provideClassSignupModel()
    /**
     * Lazy, so the view is built on first use in onCreate, after the activity can serve as its
     * context.
     */
    private val screen by lazy { ClassSignupScreen(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(screen)
        bind(model, screen)
        bindLogger(screen, DI.provideEventLogger(this), FirebaseLogger.Companion::classSignupLogger)
        setupToolbar()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home arrow behaves like the system back button.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        // The pause event is posted before super.onPause and the resume event after
        // super.onResume, so the model treats the screen as active only between the two framework
        // calls.
        model.events.put(ClassSignup.Event.ActivityPaused)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        model.events.put(ClassSignup.Event.ActivityResumed)
    }

    private fun setupToolbar() {
        // Making the screen's toolbar the action bar is what routes its home arrow to
        // onOptionsItemSelected.
        setSupportActionBar(screen.toolbar)
        showBackArrowInToolbar()
    }
}
