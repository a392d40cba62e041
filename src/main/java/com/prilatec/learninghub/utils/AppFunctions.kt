package com.prilatec.learninghub.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent
import com.prilatec.learninghub.R
import java.io.File
import java.io.IOException
import java.util.regex.Pattern
import javax.crypto.SecretKey

/*
 * Top-level helpers that the screens import from com.prilatec.learninghub.utils.
 */

fun isInternetAvailable(context: Context): Boolean = Utils.isNetworkAvailable(context)

@JvmName("isInternetAvailableOf")
fun Context.isInternetAvailable(): Boolean = isInternetAvailable(this)

fun getBrandColor(): Int = SharedPreferenceUtil.getBrandColor()

@get:JvmName("brandColorValue")
val brandColor: Int
    get() = SharedPreferenceUtil.getBrandColor()

/** The same "ok" alert as BaseActivity.showMessage, for callers that hold only a Context. */
fun showMessage(context: Context, message: String) {
    AlertDialog.Builder(context).setMessage(message).setCancelable(false)
        .setPositiveButton("ok") { dialog, _ -> dialog.dismiss() }.show()
}

@JvmName("showMessageOn")
fun Context.showMessage(message: String) = showMessage(this, message)

fun showSuccessMessage(activity: Activity, message: String) {
    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
}

/** The 11-character video id of a YouTube link, or "" when the link has none. */
fun getYoutubeVideoId(url: String?): String {
    if (url.isNullOrBlank() || !url.startsWith("http")) return ""
    val matcher = Pattern.compile("(?:youtu\\.be/|v/|e/|u/\\w+/|embed/|v=)([^#&?]{11})", Pattern.CASE_INSENSITIVE).matcher(url)
    return if (matcher.find()) matcher.group(1)!! else ""
}

@JvmName("youtubeVideoIdOf")
fun String.getYoutubeVideoId(): String = getYoutubeVideoId(this)

fun isTablet(context: Context): Boolean =
    context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE

@JvmName("isTabletOf")
fun Context.isTablet(): Boolean = isTablet(this)

object ResultCode {
    const val REFRESH_SESSION_LIST_PAGE = 101
    const val REFRESH_QUERY_LIST_CODE = 102
}

fun isValidEmail(text: CharSequence?): Boolean = Utils.isValidEmail(text)

@JvmName("isValidEmailOf")
fun CharSequence?.isValidEmail(): Boolean = isValidEmail(this)

fun checkPermissionForStorage(context: Context): Boolean = Utils.checkPermissionForStorage(context)

/** The MIME type for a path's extension, or "" when it has none or the type is unknown. */
fun getMimeType(path: String): String = Utils.getMimeType(path) ?: ""

/** The MIME type for a URL's extension: "" without an extension, null for an unknown one. */
fun getMimeTypeFromUrl(url: String): String? = Utils.getMimeType(url)

/** The file-type icon for an extension (the same icons as the query screen's attachment sheet). */
fun getDrawableIconFromExtension(extension: String): Int = when (extension.lowercase()) {
    "doc", "docx" -> R.drawable.file_docx
    "pdf" -> R.drawable.file_pdf
    "png", "jpg", "jpeg" -> R.drawable.file_image
    "gif", "mp4" -> R.drawable.file_mp4
    "bmp" -> R.drawable.file_bmp
    "mp3" -> R.drawable.file_mp3
    "ppt" -> R.drawable.file_ppt
    "pptx" -> R.drawable.file_pptx
    "xls", "xlsx" -> R.drawable.file_xlsx
    else -> R.drawable.file_unknown
}

/** The key that downloaded files are encrypted with (see getSecretKey). */
val secretKey: SecretKey
    get() = getSecretKey()

/**
 * A decrypted copy of a downloaded (encrypted) file, written next to it as "temp_<name>" so the
 * viewers can open it; null when it cannot be made.
 */
fun getTempFile(file: File): File? = try {
    File(file.parentFile, "temp_" + file.name).apply { writeBytes(decrypt(secretKey, file.readBytes())) }
} catch (e: Exception) {
    null
}

/** Hides the soft keyboard from the focused view (or the window when nothing has focus). */
fun Activity.hideKeyboard() {
    val view = currentFocus ?: View(this)
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}

fun launchChromeCustomTabs(activity: Activity, url: String) {
    CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url))
}

/** The text of a JSON file bundled in the app's assets, or null when the app carries none. */
fun loadJSONFromAsset(context: Context, fileName: String = "transcript_certificates.json"): String? = try {
    context.assets.open(fileName).bufferedReader().use { it.readText() }
} catch (e: IOException) {
    null
}
