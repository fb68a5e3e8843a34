/*
 * Builds a QR code text locally and returns it as an already completed Single. The id and the
 * epoch seconds are packed as big-endian bytes, encrypted with encryptCipher, encoded, and
 * prefixed with "qrs_".
 */
package com.talsatro.perfectgym.util

import com.talsatro.perfectgym.data.GenerateQrCodeResponse
import io.reactivex.Single
import org.threeten.bp.Instant

object PGQrCodeUtils : QrCodeUtils {
    override fun generateEmergencyQrCode(id: Long, time: Instant, addEndLine: Boolean): Single<GenerateQrCodeResponse> {
        val byteList = id.toBigEndianBytes() + time.epochSecond.toBigEndianBytes()
        val cryptoText = encryptCipher.doFinal(byteList)
        val encodedText = encode(cryptoText)
        // When addEndLine is true, the text ends with a carriage return and a line feed.
        val qrCode = String.format(if (addEndLine) "qrs_%s\r\n" else "qrs_%s", encodedText)
        return Single.just(GenerateQrCodeResponse(qrCode, 0))
    }
}
