/*
 * MIME type strings grouped by media kind: images, audio, PDF, MP4 video, and office formats in
 * both the vnd.ms and the Office Open XML forms. It also holds a ZIP type and a noMedia marker,
 * which is not a MIME type.
 */
package com.prilatec.learninghub.utils

object MimeTypes {
    const val PNG = "image/png"
    const val JPG = "image/jpg"
    const val JPEG = "image/jpeg"
    const val GIF = "image/gif"

    const val MP3 = "audio/mp3"
    const val MPEG = "audio/mpeg"

    const val PDF = "application/pdf"

    const val MP4 = "video/mp4"

    const val PPTX = "application/pptx"

    const val XLS = "application/xls"
    const val XLSX = "application/xlsx"
    const val MS_EXCEL = "application/vnd.ms-excel"
    const val MS_WORD = "application/msword"
    const val MS_POWERPOINT = "application/vnd.ms-powerpoint"
    const val PRESENTATION =
        "application/vnd.openxmlformats-officedocument.presentationml.presentation"

    const val SPREAD_SHEET_HTML =
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"

    const val WORD_PROCESSING_DOCUMENT =
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document"

    const val NO_MEDIA = "noMedia"

    const val ZIP = "application/zip"
}
