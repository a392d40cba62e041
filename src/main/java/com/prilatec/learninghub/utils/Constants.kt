/*
 * Top-level helpers that map status and type codes to labels, icons and colours on views, open a
 * local file through a chooser, store a byte array in a file and encrypt or decrypt it with AES,
 * and turn off push messaging. The view helpers only read `labelMap` and write to the view they
 * are given. The AES key is kept as a Base64 string through `SharedPreferenceUtil`. `getSecretKey`
 * creates and stores that key on first use, and `encrypt` and `decrypt` give matching results only
 * when both get the same key.
 */
package com.prilatec.learninghub.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import android.util.Base64
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.onesignal.OneSignal

import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.SecureRandom
import java.util.HashMap

import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Sets the label from `labelMap` and a left icon for course codes "0" to "4"; "1" and "2" share
 * the in-progress icon but get different labels. Any other code leaves the view unchanged, and a
 * key missing from `labelMap` sets null text.
 */
fun setStatus(context: Context, status: String, labelMap: HashMap<String, String>, tvCourseStatus: TextView) {
    when (status) {
        "0" -> {
            tvCourseStatus.text = labelMap["not_started"]
            // The drawable arguments are left, top, right and bottom, so the icon sits before the
            // text and any top, right or bottom drawables are cleared.
            tvCourseStatus.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.drawable.notstarted_ic), null, null,
                    null)
        }
        "1" -> {
            tvCourseStatus.text = labelMap["in_progress"]
            tvCourseStatus.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.drawable.inprogress_ic), null, null,
                    null)
        }
        "2" -> {
            tvCourseStatus.text = labelMap["started"]
            tvCourseStatus.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.drawable.inprogress_ic), null, null,
                    null)
        }
        "3" -> {
            tvCourseStatus.text = labelMap["completed"]
            tvCourseStatus.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.drawable.completed_ic), null, null,
                    null)
        }
        "4" -> {
            tvCourseStatus.text = labelMap["not_completed"]
            tvCourseStatus.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.drawable.not_completed_ic),
                    null, null, null)
        }
    }
}

/**
 * Uses the same codes as `setAssetStatus`, but the meanings differ from `setStatus`: here "2" is
 * completed, "3" passed and "4" failed. A null `moduleStatus` matches no branch, so the view keeps
 * its old text.
 */
fun setAssetStatusScorm(context: Context, labelMap: HashMap<String, String>, moduleStatus: String?, tvCourseStatus: TextView) {
    when (moduleStatus) {
        "0" -> {
            tvCourseStatus.text = labelMap["not_started"]
            tvCourseStatus.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.drawable.notstarted_ic), null, null,
                    null)
        }
        "1" -> {
            tvCourseStatus.text = labelMap["in_progress"]
            tvCourseStatus.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.drawable.inprogress_ic), null, null,
                    null)
        }
        "2" -> {
            tvCourseStatus.text = labelMap["completed"]
            tvCourseStatus.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.drawable.completed_ic), null, null,
                    null)
        }
        "3" -> {
            tvCourseStatus.text = labelMap["completed_pass"]
            tvCourseStatus.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.drawable.completed_ic), null, null,
                    null)
        }
        "4" -> {
            tvCourseStatus.text = labelMap["completed_fail"]
            tvCourseStatus.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.drawable.scorm_ic_fail), null, null,
                    null)
        }
        "5" -> {
            tvCourseStatus.text = labelMap["in_evaluation"]
            tvCourseStatus.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.drawable.inevalution_ic), null, null,
                    null)
        }
        "6" -> {
            tvCourseStatus.text = labelMap["not_completed"]
            tvCourseStatus.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.drawable.not_completed_ic),
                    null, null, null)
        }
    }
}

fun openFile(context: Context, mimeType: String, filePath: String) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        try {
            val method = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
            method.invoke(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    val intent = Intent(Intent.ACTION_VIEW)
    val file = java.io.File(filePath)
    val uri = Uri.fromFile(file)

    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    intent.setDataAndType(uri, mimeType)
    // The result of `resolveActivity` is only logged; it does not decide whether the chooser is
    // started.
    println(">>>> intent.resolveActivity(context.packageManager) ${intent.resolveActivity(context.packageManager)}")
    try {
        // If starting fails, the catch block casts `context` to `BaseActivity` to show a toast.
        // Callers must pass a `BaseActivity`, or that cast throws out of the catch block.
        context.startActivity(Intent.createChooser(intent, "Open"))
    } catch (e: Exception) {
        (context as BaseActivity).showToastShort(
                context.getString(R.string.no_application_available_to_view_this_file))
    }

}

/**
 * Sets up the cipher the same way as `encrypt`: the same algorithm, the "BC" provider and an IV
 * one block long (16 bytes for AES). It then streams the whole input through a `CipherInputStream`
 * into memory in 1024-byte chunks.
 */
fun decrypt(yourKey: SecretKey, fileData: ByteArray): ByteArray {
    val cipher = Cipher.getInstance("AES", "BC")
    val ivParams = IvParameterSpec(ByteArray(cipher.blockSize))
    cipher.init(Cipher.DECRYPT_MODE, yourKey, ivParams)
    return ByteArrayOutputStream().run {
        val inputStream = CipherInputStream(ByteArrayInputStream(fileData), cipher)
        val buffer = ByteArray(1024)
        while (true) {
            val read = inputStream.read(buffer)
            // `read` returns -1 only at end of stream; otherwise it returns the number of bytes it
            // filled, which may be less than 1024, so only that many are written.
            if (read == -1) break
            write(buffer, 0, read)
        }

        // Closing a `ByteArrayOutputStream` has no effect, so `toByteArray` still returns
        // everything written.
        inputStream.close()
        close()
        toByteArray()
    }
}

/**
 * Sets only the icon, using the same codes as `setAssetStatusScorm`. "2" and "3" share the
 * completed icon, and unknown or null codes leave the image unchanged.
 */
fun setAssetStatus(context: Context, moduleStatus: String?, ivAssetStatus: ImageView) {
    when (moduleStatus) {
        "0" -> {
            ivAssetStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.assest_not_started_ic))
        }
        "1" -> {
            ivAssetStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.assest_inprogress_ic))
        }
        "2" -> {
            ivAssetStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.asset_completed_ic))

        }
        "3" -> {
            ivAssetStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.asset_completed_ic))

        }
        "4" -> {
            ivAssetStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fail_ic))

        }
        "5" -> {
            ivAssetStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.inevalution_ic))

        }
        "6" -> {
            ivAssetStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.assest_notcompleted_ic))
        }
    }
}

/**
 * Opens the file with append set to false, so an existing file is overwritten. `use` closes the
 * stream even when writing throws. Exceptions are caught and printed, so the caller is never told
 * that the save failed.
 */
fun saveFile(fileData: ByteArray, path: String) {
    try {
        val file = java.io.File(path)
        BufferedOutputStream(FileOutputStream(file, false)).use { out ->
            out.write(fileData) //fileData is byte array
            out.flush()
        }
        println("file save " + file.absolutePath)
    } catch (e: java.lang.Exception) {
        println("exception on file save " + e.message)
    }
}

/**
 * Sets only the label for module type codes "0" to "4"; any other code leaves the text unchanged.
 */
fun setModTypeStatus(labelMap: HashMap<String, String>, modType: String, textView: TextView) {
    when (modType) {
        "0" -> {
            textView.text = labelMap["scorm"]
        }
        "1" -> {
            textView.text = labelMap["reference_material"]
        }
        "2" -> {
            textView.text = labelMap["video"]

        }
        "3" -> {
            textView.text = labelMap["assessment"]

        }
        "4" -> {
            textView.text = labelMap["survey"]
        }
    }
}

/**
 * Creates a 128-bit (16-byte) AES key seeded from `SecureRandom`. `KeyGenerator.getInstance`
 * throws, rather than returning null, when AES is not available.
 */
fun generateSecretKey(): SecretKey? {
    val secureRandom = SecureRandom()
    var generator: KeyGenerator? = null
    generator = KeyGenerator.getInstance("AES")
    generator?.init(128, secureRandom)
    return generator?.generateKey()
}

/**
 * NO_WRAP gives a single line with no newline, so a 16-byte key becomes 24 characters. The same
 * flag is used for decoding in `getSecretKey`.
 */
fun saveSecretKey(secretKey: SecretKey): String {
    val encodedKey = Base64.encodeToString(secretKey.encoded, Base64.NO_WRAP)
    SharedPreferenceUtil.saveEncryptionKey(encodedKey)
    return encodedKey
}

/**
 * When nothing is stored, it creates a key and saves it, and later calls rebuild the key from the
 * saved string. If the stored value is cleared, a new key is made, and data encrypted with the old
 * key no longer decrypts.
 */
fun getSecretKey(): SecretKey {
    val encodedKey = SharedPreferenceUtil.getSecretKey()
    if (encodedKey.isNullOrEmpty()) {
        val secretKey: SecretKey = generateSecretKey()!!
        saveSecretKey(secretKey)
        return secretKey
    }
    val decodedKey = Base64.decode(encodedKey, Base64.NO_WRAP)
    return SecretKeySpec(decodedKey, 0, decodedKey.size, "AES")
}

/**
 * Copies the key bytes into a `SecretKeySpec` and encrypts the whole array in one `doFinal` call,
 * with the same cipher settings that `decrypt` uses.
 */
fun encrypt(yourKey: SecretKey, fileData: ByteArray?): ByteArray {
    val encodedAes: ByteArray = yourKey.encoded
    val key = SecretKeySpec(encodedAes, 0, encodedAes.size, "AES")
    val cipher = Cipher.getInstance("AES", "BC")
    cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(ByteArray(cipher.blockSize)))
    return cipher.doFinal(fileData)
}

/**
 * Sets the category label and then a text colour read from `SharedPreferenceUtil` under the chosen
 * key, so that key must match the stored one exactly. Unknown types return early, before any text
 * or colour is changed.
 */
fun setCourseType(type: String, labelMap: HashMap<String, String>, tvCourseCategory: TextView) {
    var colorKey = ""
    when (type) {
        "0" -> {
            colorKey = "elearning_color"
            tvCourseCategory.text = labelMap["elearning"]
        }
        "1" -> {
            colorKey = "classroom_color"
            tvCourseCategory.text = labelMap["classroom"]
        }
        "2" -> {
            colorKey = "webinar_color"
            tvCourseCategory.text = labelMap["webinar"]
        }
        "3" -> {
            colorKey = "learning path color"
            tvCourseCategory.text = labelMap["lear_path"]
        }
        else -> {
            return
        }
    }
    tvCourseCategory.setTextColor(SharedPreferenceUtil.getInt(colorKey))
}

/**
 * Turns off the OneSignal subscription and FCM auto-init on the calling thread. The instance ID is
 * then deleted on a new thread, because `deleteInstanceId` is a blocking network call.
 */
fun disableFCM() {
    OneSignal.setSubscription(false)
    FirebaseMessaging.getInstance().isAutoInitEnabled = false
    Thread(Runnable {
        deleteFcmInstanceId()
    }).start()
}

private fun deleteFcmInstanceId() {
    try {
        // A failed delete is only printed and not retried.
        FirebaseInstanceId.getInstance().deleteInstanceId()
    } catch (e: IOException) {
        e.printStackTrace()
    }
}

/**
 * Sets the same labels as `setStatus` for codes "0" to "4", but sets no icon.
 */
fun setProgressbarStatus(context: Context, status: String, labelMap: HashMap<String, String>, tvCourseStatus: TextView) {
    when (status) {
        "0" -> {
            tvCourseStatus.text = labelMap["not_started"]
        }
        "1" -> {
            tvCourseStatus.text = labelMap["in_progress"]
        }
        "2" -> {
            tvCourseStatus.text = labelMap["started"]
        }
        "3" -> {
            tvCourseStatus.text = labelMap["completed"]
        }
        "4" -> {
            tvCourseStatus.text = labelMap["not_completed"]
        }
    }
}

/**
 * Matches codes written as floating-point text. For example, `3.0.toString()` gives "3.0", which
 * maps to completed, while a plain "3" matches no branch here.
 */
fun setProgressbarIntStatus(context: Context, status: String, labelMap: HashMap<String, String>, tvCourseStatus: TextView) {
    when (status) {
        "0.0" -> {
            tvCourseStatus.text = labelMap["not_started"]
        }
        "1.0" -> {
            tvCourseStatus.text = labelMap["in_progress"]
        }
        "2.0" -> {
            tvCourseStatus.text = labelMap["started"]
        }
        "3.0" -> {
            tvCourseStatus.text = labelMap["completed"]
        }
        "4.0"->{
            tvCourseStatus.text = labelMap["not_completed"]

        }
    }
}
