package com.talsatro.perfectgym

import android.view.View
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import com.talsatro.perfectgym.appmodel.AppEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * A screen: renders states and sends its user's events.
 */
interface PGView<State, Event> {
    /**
     * The model subscribes to this relay; the view pushes the user's actions into it.
     */
    val events: Relay<Event>
    fun render(state: State?)
}

/**
 * A screen's model: its events go into the model function, whose states the view renders and whose
 * AppEvents go into the app model.
 */
class PGModel<State : Any, Event : Any>(
    model: (Observable<Event>) -> Pair<Observable<State>, Observable<AppEvent>>
) {
    /**
     * The relay exists before init, so the model function can subscribe to it there.
     */
    val events: Relay<Event> = PublishRelay.create()
    val states: Observable<State>

    init {
        val (stateS, appEventS) = model(events)
        // The model's states are subscribed once, at the first subscriber. The latest state is
        // replayed to a view bound later.
        states = stateS.replay(1).autoConnect()
        // App events are forwarded from creation for the model's whole life, whether or not a view
        // is bound.
        appEventS.subscribe(DI.provideAppModel().events)
    }
}

/** Binds until the screen's activity (a view's context) is destroyed, so a left screen renders no more. */
fun <State : Any, Event : Any> bind(model: PGModel<State, Event>, view: PGView<State, Event>): Disposable =
    CompositeDisposable(
        model.states.observeOn(AndroidSchedulers.mainThread()).subscribe { view.render(it) },
        view.events.subscribe(model.events)
    ).also { disposable -> ((view as? View)?.context as? ComponentActivity)?.let { disposeOnDestroy(it, disposable) } }

/**
 * Binds for the activity's life: the bindings are disposed when it is destroyed.
 */
fun <State : Any, Event : Any> bind(activity: ComponentActivity, model: PGModel<State, Event>, view: PGView<State, Event>) {
    // If the view is itself a View in this activity, bind(model, view) has already registered
    // disposal. Disposing twice does nothing more.
    disposeOnDestroy(activity, bind(model, view))
}

private fun disposeOnDestroy(activity: ComponentActivity, disposable: Disposable) =
    activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
        // Without this, a destroyed activity's views would keep rendering and holding the model's
        // streams.
        override fun onDestroy(owner: LifecycleOwner) = disposable.dispose()
    })
