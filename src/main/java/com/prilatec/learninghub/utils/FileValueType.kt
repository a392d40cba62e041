/*
 * Mixed-case text values for file kinds, named like the FileType constants, but with no VIDEO_FILE
 * entry and with VIDEO_URL set to "Video".
 */
package com.prilatec.learninghub.utils

object FileValueType {
    const val VIDEO_URL = "Video"
    const val EMBED_VIDEO = "Embed Video"
    const val PDF = "PDF"
    const val AUDIO = "Audio"
    const val IMAGE = "Image"
    const val URL = "URL"
    const val PPT = "PPT"
    const val EXCEL = "Excel"
    const val DOCUMENT = "Document"
    const val ZIP = "ZIP"
}
