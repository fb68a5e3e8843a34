/*
 * Hosts the class-details screen. It creates ClassesDetailsScreen as fullscreen content, binds it
 * to the model supplied by DI, attaches event logging and wires up the bottom bar. It also
 * forwards pause and resume to the model as events.
 */
package com.talsatro.perfectgym.classes.details

import android.os.Bundle
import com.talsatro.perfectgym.DI
import com.talsatro.perfectgym.PGModel
import com.talsatro.perfectgym.bind
import com.talsatro.perfectgym.setupBottomBarModel
import com.talsatro.perfectgym.util.FirebaseLogger
import com.talsatro.perfectgym.util.PgAppCompatActivity
import com.talsatro.perfectgym.util.bindLogger
import com.talsatro.perfectgym.util.put
import com.talsatro.perfectgym.util.setFullscreenMode

class ClassesDetailsActivity : PgAppCompatActivity() {
    /**
     * Obtained when the activity is constructed, before onCreate runs.
     */
    private val model: PGModel<ClassesDetails.State, ClassesDetails.Event> = DI.provideClassesDetailsModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val screenView = ClassesDetailsScreen(this).apply {
            setFullscreenMode(this@ClassesDetailsActivity)
            setContentView(this)
        }
        bind(model, screenView)
        bindLogger(screenView, DI.provideEventLogger(this), FirebaseLogger.Companion::logClassesDetailsEvent)
        setupBottomBarModel(screenView.bottomNavigationBar)
    }

    override fun onPause() {
        // Put before super.onPause(), and onResume puts its event after super.onResume(), so both
        // events are sent while the activity is still in the resumed state.
        model.events.put(ClassesDetails.Event.ActivityPaused)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        model.events.put(ClassesDetails.Event.ActivityResumed)
    }
}
