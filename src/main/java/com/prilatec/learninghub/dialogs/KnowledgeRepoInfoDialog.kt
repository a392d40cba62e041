/*
 * Shows a dialog with the details of one knowledge-repository item: a header with a localized
 * title, the item name and an icon picked from its file type or folder status, a start/end date
 * row, an HTML description and an "accessed" badge. Construction sets the layout and then fills
 * every view once from the model and the response; nothing is refreshed afterwards. Labels come
 * from a map loaded from the context, and the dismiss button closes the dialog.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.knowledgerepomodels.KnowledgeRepoModel
import com.prilatec.learninghub.models.knowledgerepomodels.KnowledgeRepoResponse
import com.prilatec.learninghub.utils.Utils

/**
 * The model supplies the displayed fields; the response is consulted only for its list of accessed
 * item ids.
 */
class KnowledgeRepoInfoDialog(
    context: Context,
    private val knowledgeRepoModel: KnowledgeRepoModel,
    val knowledgeRepoJson: KnowledgeRepoResponse
) :
    Dialog(context) {

    /**
     * Loaded once at construction; a missing key leaves the plain texts empty and makes the date
     * labels read "null:", since a null String plus ":" concatenates the word null.
     */
    private var labelMap: HashMap<String, String> = Utils.getLabelMap(context)

    /**
     * The layout must be set before initializeViews runs, because every findViewById there looks
     * up views inside it.
     */
    init {
        setContentView(R.layout.dialog_layout_knowledge_repo_new_theme)
        initializeViews()
    }

    /**
     * Loads a drawable resource and returns a filtered 65×65 pixel copy; the resource must be a
     * bitmap drawable, as any other drawable type makes the cast throw, and a missing one makes
     * the !! throw.
     */
    private fun getDrawable(drawable: Int): BitmapDrawable {
        val myDrawable: Drawable = ContextCompat.getDrawable(context, drawable)!!
        val bitmap = (myDrawable as BitmapDrawable).bitmap
        return BitmapDrawable(context.resources, Bitmap.createScaledBitmap(bitmap, 65, 65, true));
    }

    var thumbnails: Array<Int> = arrayOf(
        R.drawable.ic_ppt_file,
        R.drawable.ic_excel_file,
        R.drawable.ic_image,
        R.drawable.ic_word_file,
        R.drawable.ic_pdf_file,
        R.drawable.ic_video_file,
        R.drawable.ic_audio_file,
        R.drawable.ic_zip_file
    )

    private fun initializeViews() {

        populateLayoutDate()
        populateHeaderLayout()

        // Any exception while converting or setting the description is swallowed and leaves the
        // text view as the layout defined it, so the rest of the setup still runs.
        try {
            findViewById<TextView>(R.id.txtKRDetail)!!.text =
                HtmlCompat.fromHtml(knowledgeRepoModel.description, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } catch (e: Exception) {
        }

        findViewById<Button>(R.id.btnDismiss).setOnClickListener {
            dismiss()
        }

        // The badge shows only when this item's id is in the accessed list; for example id 7 with
        // list [3, 7] shows it, and an empty list hides both views.
        if (knowledgeRepoJson.isAccessLearningObjectsList.isNotEmpty() && knowledgeRepoJson.isAccessLearningObjectsList.contains(
                knowledgeRepoModel.id
            )
        ) {
            findViewById<ImageView>(R.id.imgKRStatus).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtKRStatus).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtKRStatus).text = labelMap.get("accessed")
        } else {
            findViewById<ImageView>(R.id.imgKRStatus).visibility = View.GONE
            findViewById<TextView>(R.id.txtKRStatus).visibility = View.GONE
        }
    }

    /**
     * Files are mapped by their exact type string, with URL and all three video kinds sharing the
     * video icon; any other type string leaves the layout's default image, and any fileOrFolder
     * value other than "file" gets the folder icon.
     */
    private fun populateHeaderLayout() {
        findViewById<TextView>(R.id.txtHeaderTitle).text = labelMap.get("view_details")
        findViewById<TextView>(R.id.txtTitle).text = knowledgeRepoModel.name
        if (knowledgeRepoModel.fileOrFolder == "file") {
            when (knowledgeRepoModel.fileTypes) {
                "EMBED_VIDEO" -> findViewById<ImageView>(R.id.imgDocType).setImageResource(R.drawable.ic_kr_video)
                "VIDEO_FILE" -> findViewById<ImageView>(R.id.imgDocType).setImageResource(R.drawable.ic_kr_video)
                "VIDEO_URL" -> findViewById<ImageView>(R.id.imgDocType).setImageResource(R.drawable.ic_kr_video)
                "PDF" -> findViewById<ImageView>(R.id.imgDocType).setImageResource(R.drawable.ic_pdf)
                "URL" -> findViewById<ImageView>(R.id.imgDocType).setImageResource(R.drawable.ic_kr_video)
                "ZIP" -> findViewById<ImageView>(R.id.imgDocType).setImageResource(R.drawable.ic_zip_file)
                "AUDIO" -> findViewById<ImageView>(R.id.imgDocType).setImageResource(R.drawable.ic_audio)
                "EXCEL" -> findViewById<ImageView>(R.id.imgDocType).setImageResource(R.drawable.ic_excel)
                "IMAGE" -> findViewById<ImageView>(R.id.imgDocType).setImageResource(R.drawable.ic_picture_kr)
                "DOCUMENT" -> findViewById<ImageView>(R.id.imgDocType).setImageResource(R.drawable.file_docx)
                "PPT" -> findViewById<ImageView>(R.id.imgDocType).setImageResource(R.drawable.ic_ppt)

            }
        } else
            findViewById<ImageView>(R.id.imgDocType).setImageResource(R.drawable.ic_folder_knowledge_repo)
    }


    /**
     * Fills the date row from the model's date strings, which may be null or the literal "N/A".
     */
    private fun populateLayoutDate() {
        // With both dates null, only the end date is set to "N/A"; the labels and the start date
        // keep the layout's defaults.
        if (knowledgeRepoModel.startDate == null && knowledgeRepoModel.endDate == null) {
            if (knowledgeRepoModel.endDate == null)
                findViewById<TextView>(R.id.txtEndDate).text = "N/A"
        } else {

            // Kotlin's equals on a null String returns false against "N/A", so a null date counts
            // as present here and reaches the trimming below.
            if (!knowledgeRepoModel.startDate.equals("N/A") && !knowledgeRepoModel.endDate.equals("N/A")) {

                findViewById<TextView>(R.id.txtEndDateLabel).text =
                    labelMap.get("end_date") + ":"
                findViewById<TextView>(R.id.txtStartDateLabel).text =
                    labelMap.get("start_date") + ":"

                val startDateTimeParts = knowledgeRepoModel.startDate?.split(" ")
                val endDateTimeParts =
                    knowledgeRepoModel.endDate?.split(" ")

                // split always returns at least one element, so get(0) yields the text before the
                // first space, or the whole string when it has none; for example "day time" shows
                // as "day", while a null date shows "N/A".
                val startDate = startDateTimeParts?.get(0) ?: "N/A"
                val endDate = endDateTimeParts?.get(0) ?: "N/A"

                findViewById<TextView>(R.id.txtStartDate).text = startDate
                findViewById<TextView>(R.id.txtEndDate).text = endDate
            } else if (!knowledgeRepoModel.startDate.equals("N/A")) {
                findViewById<View>(R.id.divider).visibility = View.GONE
                findViewById<TextView>(R.id.txtEndDateLabel).visibility = View.GONE
                findViewById<TextView>(R.id.txtEndDate).visibility = View.GONE
                findViewById<TextView>(R.id.txtStartDateLabel).text = labelMap.get("start_date") + ":"
                findViewById<TextView>(R.id.txtStartDate).text = knowledgeRepoModel.startDate
            } else if (!knowledgeRepoModel.endDate.equals("N/A")) {
                findViewById<View>(R.id.divider).visibility = View.GONE
                findViewById<TextView>(R.id.txtStartDateLabel).visibility = View.GONE
                findViewById<TextView>(R.id.txtStartDate).visibility = View.GONE
                findViewById<TextView>(R.id.txtEndDateLabel).text = labelMap.get("end_date") + ":"
                findViewById<TextView>(R.id.txtEndDate).text = knowledgeRepoModel.endDate
            } else
                findViewById<ConstraintLayout>(R.id.layoutDate).visibility = View.GONE
        }
    }
}
