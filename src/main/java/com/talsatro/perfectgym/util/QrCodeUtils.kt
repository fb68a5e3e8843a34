/*
 * Holds a shared AES cipher in ECB mode without padding, built once from a 16-byte key spec, plus
 * helpers that turn a Long into eight bytes and Base64-encode bytes without line breaks. Callers
 * must give the cipher input whose length is a multiple of 16 bytes.
 */
package com.talsatro.perfectgym.util

import android.util.Base64
import java.nio.ByteBuffer
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

// 16-byte AES key
val key: ByteArray = arrayOf(
        0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00)
        .map(Int::toByte)
        .toByteArray()

private val keySpec = SecretKeySpec(key, 0, key.size, "AES")

internal fun encode(data: ByteArray) = String(Base64.encode(data, Base64.NO_WRAP))

private fun isLittleEndian() = 1.toBytes()[0] == 1.toByte()

private fun Int.toBytes() = ByteBuffer.allocate(Int.SIZE_BYTES).putInt(this).array()

internal fun Long.toBigEndianBytes(): ByteArray {
    val bytes = ByteBuffer.allocate(Long.SIZE_BYTES).putLong(this).array()
    // Reverses the buffer's bytes only when isLittleEndian reports true.
    return if (isLittleEndian()) bytes.reversedArray() else bytes
}

/**
 * A Cipher keeps internal state, so sharing this one instance across threads needs outside
 * coordination.
 */
internal val encryptCipher: Cipher = Cipher.getInstance("AES/ECB/NoPadding").apply {
    init(Cipher.ENCRYPT_MODE, keySpec)
}
