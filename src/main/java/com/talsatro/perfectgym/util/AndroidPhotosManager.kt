/*
 * Turns photo requests into picked-photo results. invoke pushes a PhotoSource into requestS. The
 * pipeline built in init passes each source, the current activity and the square crop options to
 * getPhotoOrEmpty, and forwards what it emits to pickedPhotoS.
 */
package com.talsatro.perfectgym.util

import android.app.Application
import com.talsatro.perfectgym.R
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import com.miguelbcr.ui.rx_paparazzo2.RxPaparazzo
import com.yalantis.ucrop.UCrop

class AndroidPhotosManager(application: Application) : (PhotoSource) -> Unit, PhotosPublisher {

    override val pickedPhotoS: Relay<PhotoResult> = PublishRelay.create()
    private val requestS: PublishRelay<PhotoSource> = PublishRelay.create()

    /**
     * The crop is fixed at a 1:1 aspect ratio, and the status bar, toolbar and active widgets use
     * the accent colour.
     */
    private val cropOptions = UCrop.Options().apply {
        withAspectRatio(1f, 1f)
        application.getCompatColor(R.color.colorAccent).let {
            setStatusBarColor(it)
            setToolbarColor(it)
            setActiveWidgetColor(it)
        }
    }

    /**
     * init runs after the cropOptions initializer above it, so cropOptions is set before the
     * pipeline captures it.
     */
    init {
        RxPaparazzo.register(application)
        // switchMap drops the result of an unfinished earlier request when a new source arrives.
        // currentActivity is read separately for each request.
        requestS.switchMap { getPhotoOrEmpty(currentActivity, it, cropOptions) }
            .subscribeForever(pickedPhotoS)
    }

    override fun invoke(source: PhotoSource) {
        requestS.accept(source)
    }
}
