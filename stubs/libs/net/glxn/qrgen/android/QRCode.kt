// Stand-in for QRGen (net.glxn.qrgen, not served by any registry here): zxing core encodes the
// text and the matrix is painted black on white into a Bitmap.
package net.glxn.qrgen.android

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

class QRCode private constructor(private val text: String) {
    private var w = 125
    private var h = 125
    private val hints = HashMap<EncodeHintType, Any>()

    fun withSize(width: Int, height: Int) = apply { w = width; h = height }
    fun withErrorCorrection(level: ErrorCorrectionLevel) = apply { hints[EncodeHintType.ERROR_CORRECTION] = level }

    fun bitmap(): Bitmap {
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints)
        val px = IntArray(m.width * m.height) { if (m[it % m.width, it / m.width]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(px, m.width, m.height, Bitmap.Config.ARGB_8888)
    }

    companion object {
        @JvmStatic fun from(text: String) = QRCode(text)
    }
}
