package com.talsatro.perfectgym

import com.talsatro.perfectgym.appmodel.AppEvent
import com.talsatro.perfectgym.bottombar.BottomNavigationBar
import com.talsatro.perfectgym.util.subscribeForever

/**
 * Each button of the bar opens its screen through the app model.
 */
fun setupBottomBarModel(bar: BottomNavigationBar) {
    // Every tapped screen goes into the app model's event relay as a ChooseScreen event.
    bar.choiceS.map<AppEvent> { AppEvent.User.ChooseScreen(it) }.subscribeForever(DI.provideAppModel().events)
}
