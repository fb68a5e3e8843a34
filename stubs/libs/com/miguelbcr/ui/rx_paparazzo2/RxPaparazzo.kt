// Stand-in for RxPaparazzo 2 (not served by any registry here), a device stand-in: it starts the
// camera or gallery intent for a result through the activity's ActivityResultRegistry and emits
// the picked image's Uri (a cancel completes without one). uCrop is not run: the image
// comes back uncropped and the crop options are accepted but unused.
package com.miguelbcr.ui.rx_paparazzo2

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.fragment.app.FragmentActivity
import com.yalantis.ucrop.UCrop
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File

object RxPaparazzo {
    private lateinit var app: Application
    private var n = 0

    @JvmStatic fun register(application: Application) { app = application }

    @JvmStatic fun single(activity: FragmentActivity) = Builder(activity)

    class Builder(private val activity: FragmentActivity) {
        // The options are ignored and no crop screen opens, unlike RxPaparazzo, which crops the
        // image through uCrop.
        fun crop(@Suppress("UNUSED_PARAMETER") options: UCrop.Options) = this
        fun usingCamera() = pick(Intent(MediaStore.ACTION_IMAGE_CAPTURE))
        fun usingGallery() = pick(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"))

        private fun pick(intent: Intent) = Observable.create<Uri> { e ->
            lateinit var l: ActivityResultLauncher<Intent>
            l = activity.activityResultRegistry.register("paparazzo${n++}", StartActivityForResult()) { r ->
                l.unregister()
                if (r.resultCode == Activity.RESULT_OK) r.data?.let { it.data ?: thumbnail(it) }?.let(e::onNext)
                e.onComplete()
            }
            e.setCancellable { l.unregister() }
            l.launch(intent)
        }.subscribeOn(AndroidSchedulers.mainThread())

        /** A camera given no output file answers with a thumbnail Bitmap, saved here to a file. */
        private fun thumbnail(data: Intent) = (data.extras?.get("data") as? Bitmap)?.let { b ->
            File(app.cacheDir, "photo${System.currentTimeMillis()}.jpg").also { f ->
                f.outputStream().use { b.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            }.let(Uri::fromFile)
        }
    }
}
