/*
 * Shows an in-app banner for each ShowAlert command on the activity that is current when the
 * command arrives, and drops the command when no activity is tracked. The banner is built with the
 * Alerter library from the command's text, appearance and background, plus its optional icon,
 * tint, title and button. Each delivery is a one-item Single handled on the main thread. Its
 * Disposable is held in a shared CompositeDisposable and removes itself once the Single finishes.
 */
package com.talsatro.perfectgym.util

import com.talsatro.perfectgym.appmodel.ShowAlert
import com.tapadoo.alerter.Alerter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

class AlerterNotifier : AlertPresenter {

    private val disposables = CompositeDisposable()

    /**
     * Each alert is delivered on the main thread, and its subscription is kept in disposables
     * until it is delivered.
     */
    override fun invoke(command: ShowAlert) {
        // The activity is captured here, so a banner still goes to this activity if
        // currentActivity changes before the main thread runs the delivery.
        currentActivity?.let { currentActivity ->
            lateinit var delivery: Disposable
            // delivery is lateinit so the doFinally lambda can refer to it.
            // subscribeOn(mainThread) posts the work to the main looper, so the assignment
            // finishes before doFinally reads the variable.
            delivery = Single.just(command)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { disposables.delete(delivery) }
                .subscribeBy(
                    onError = currentActivity.alerterErrorHandler(),
                    onSuccess = { alert ->
                        val alerter = Alerter.create(currentActivity)
                            .setText(alert.text)
                            .setTextAppearance(alert.textAppearance)
                            .setBackgroundResource(alert.background)
                            .enableSwipeToDismiss()
                            .setDuration(600000L)
                        alert.icon?.let {
                            alerter.setIcon(it)
                        }
                        alert.iconTint?.let {
                            // iconTint goes through getCompatColor on the activity before it is
                            // used as the colour filter.
                            alerter.setIconColorFilter(currentActivity.getCompatColor(it))
                        }
                        alert.title?.let {
                            // The title appearance is applied only together with a title, so an
                            // alert without a title keeps Alerter's default title styling.
                            alerter.setTitle(it.title)
                            alerter.setTitleAppearance(it.titleAppearance)
                        }
                        alert.button?.let { button ->
                            alerter.addButton(button.text, button.buttonAppearance) { button.onClick(it) }
                        }
                        alerter.setDuration(100000L).show()
                    })
                .addTo(disposables)
        }
    }
}
