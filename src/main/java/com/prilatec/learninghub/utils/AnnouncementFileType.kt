package com.prilatec.learninghub.utils

/**
 * Represents file extension types used in the announcement module.
 */
object AnnouncementFileType {

    // Document
    const val PDF = "pdf"
    const val DOC = "doc"
    const val DOCX = "docx"

    // Presentation
    const val PPT = "ppt"
    const val PPTX = "pptx"

    // Images
    const val JPG = "jpg"
    const val PNG = "png"
    /**
     * JPEG is listed separately from JPG, so a check that should accept both spellings needs both
     * entries.
     */
    const val JPEG = "jpeg"
    const val GIF = "gif"

    // Video
    const val MP4 = "mp4"

    // Audio
    const val MP3 = "mp3"

    // Excel
    const val XLS = "xls"
    const val XLSX = "xlsx"
}
