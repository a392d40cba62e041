/*
 * Encrypts text with AES in CBC mode, using a key and IV held in the instance, and returns the
 * result Base64-encoded. Construction runs MCrypt(), which builds the key, IV and cipher objects
 * that encrypt reuses. Because encrypt re-initializes the cipher with the same IV on every call,
 * equal inputs give equal outputs. The cipher uses NoPadding, so pad first appends spaces to reach
 * a block boundary.
 */
package com.prilatec.learninghub.utils

import java.security.NoSuchAlgorithmException

import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import org.apache.commons.codec.binary.Base64

class MCrypt {
    private var iv = "fedcba9876543210"
    private var keyValue = "0123456789abcdef"

    private lateinit var keySpec: SecretKeySpec
    private lateinit var ivSpec: IvParameterSpec
    private lateinit var cipher: Cipher

    private fun pad(source: String): String {
        val blockSizeInBytes = 16
        // At least one space is always added: 5 characters get 11 spaces to reach 16, and 16
        // characters get a full extra 16.
        val padLength = blockSizeInBytes - source.length % blockSizeInBytes
        var replaceStr = source
        for (i in 0 until padLength) replaceStr += " "
        return replaceStr
    }

    init {
        this.MCrypt()
    }

    fun MCrypt() {
        ivSpec = IvParameterSpec(iv.toByteArray())
        keySpec = SecretKeySpec(keyValue.toByteArray(), "AES")
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding")
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
        }
    }

    fun encrypt(text: String): ByteArray {
        // Empty text throws here, before the try block, so this message is not given the [encrypt]
        // prefix.
        if (text.isEmpty()) {
            throw Exception("Empty string")
        }
        return try {
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
            val padString = pad(text)
            // pad counts characters, so the UTF-8 bytes fill whole 16-byte blocks only when every
            // character encodes to one byte. Otherwise doFinal throws, and the error is rethrown
            // with the [encrypt] prefix.
            Base64.encodeBase64(cipher.doFinal(padString.toByteArray(Charsets.UTF_8)))
        } catch (e: Exception) {
            throw Exception("[encrypt] " + e.message)
        }
    }
}
