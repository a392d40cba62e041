/*
 * Callback that hides the fragment's progress bar and opens a downloaded file according to its
 * MIME type, ignoring the Context it receives. Images and MP3 audio go to the fragment's media
 * player, PDFs to the offline PDF viewer, and office formats or "noMedia" to an external opener.
 * Any other type opens nothing.
 */
package com.prilatec.learninghub.knowledge_repository.views

import android.content.Context
import com.prilatec.learninghub.models.knowledgerepomodels.KnowledgeRepoModel
import java.io.File

internal class DownloadedFileOpener(
    private val fragment: KnowledgeRepositoryFragment,
    private val mimeType: String,
    private val file: File,
    private val model: KnowledgeRepoModel,
) : Function1<Context, Unit> {
    override fun invoke(context: Context) {
        fragment.loadingProgressBar.hideProgress()
        when (mimeType) {
            "image/jpeg", "image/gif", "image/jpg", "image/png" -> {
                fragment.playMedia(file.absolutePath, model.name, "image")
            }
            "audio/mpeg" -> {
                fragment.playMedia(file.absolutePath, model.name, "audio")
            }
            "application/pdf" -> {
                fragment.openOfflinePdf(file.absolutePath)
            }
            "application/zip" -> {
                // Zip archives open the fragment's file picker and do not use the downloaded file
                // path.
                fragment.openFilePicker()
            }
            "application/xls", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel", "application/pptx", "application/xlsx", "application/msword",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "noMedia" -> {
                fragment.openFile(fragment.requireActivity(), file)
            }
            else -> {
            }
        }
        // This runs after every branch, including unmatched MIME types, so the item is marked
        // viewed even when nothing was opened.
        fragment.markObjectViewed(model)
    }
}
