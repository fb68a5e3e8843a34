package com.talsatro.perfectgym.util

import android.app.Activity
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.miguelbcr.ui.rx_paparazzo2.RxPaparazzo
import com.yalantis.ucrop.UCrop
import io.reactivex.Observable

enum class PhotoSource { CAMERA, GALLERY }

/** A picked image, located by its Uri. */
data class Photo(internal val location: Uri)

/**
 * location is internal, so this is how code outside the module reads it.
 */
val Photo.uri: Uri get() = location

data class PhotoResult(val source: PhotoSource, val photo: Photo)

interface PhotosPublisher {
    val pickedPhotoS: Observable<PhotoResult>
}

/**
 * Picks one photo from [source] on [activity]; empty when there is no activity (or it cannot host
 * the request) and when the user cancels.
 */
fun getPhotoOrEmpty(activity: Activity?, source: PhotoSource, cropOptions: UCrop.Options): Observable<PhotoResult> {
    // Without a FragmentActivity the picker cannot run, so nothing is emitted and the stream
    // completes.
    val picker = RxPaparazzo.single(activity as? FragmentActivity ?: return Observable.empty()).crop(cropOptions)
    return (if (source == PhotoSource.CAMERA) picker.usingCamera() else picker.usingGallery())
        .map { PhotoResult(source, Photo(it)) }
}
