/*
 * Knowledge repository file markers: upper-case category codes for image, PDF, document and video,
 * and lower-case extensions for audio, office files and GIF.
 */
package com.prilatec.learninghub.utils

object KnowledgeRepoFileType {
    const val IMAGE = "IMAGE"
    const val PDF = "PDF"
    const val DOCUMENT = "DOCUMENT"
    const val VIDEO_FILE = "VIDEO_FILE"
    const val MP3 = "mp3"
    const val DOCX = "docx"
    const val XLSX = "xlsx"
    const val XLS = "xls"
    const val PPT = "ppt"
    const val PPTX = "pptx"
    const val GIF = "gif"
}
