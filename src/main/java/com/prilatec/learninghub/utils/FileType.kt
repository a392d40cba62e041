/*
 * Upper-case file type codes for video, PDF, audio, image, URL, office files and ZIP, each stored
 * as a string equal to its constant name.
 */
package com.prilatec.learninghub.utils

object FileType {
    const val VIDEO_FILE = "VIDEO_FILE"
    const val EMBED_VIDEO = "EMBED_VIDEO"
    const val VIDEO_URL = "VIDEO_URL"
    const val PDF = "PDF"
    const val AUDIO = "AUDIO"
    const val IMAGE = "IMAGE"
    const val URL = "URL"
    const val PPT = "PPT"
    const val EXCEL = "EXCEL"
    const val DOCUMENT = "DOCUMENT"
    const val ZIP = "ZIP"
}
