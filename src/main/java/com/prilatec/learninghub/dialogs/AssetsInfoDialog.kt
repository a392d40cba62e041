/*
 * Shows a dialog describing one learning asset. It fills a fixed layout from either a catalog
 * ModuleDetail or a course ModulesDetail, choosing by the runtime type of the object passed in.
 * Labels come from a label map that is loaded once when the dialog is built. The catalog branch
 * hides the bottom sections and the attempt and launch texts. The course branch decides which of
 * remaining attempts or views, next launch, score and the answer-sheet link to show. Both branches
 * pick the floating button's icon from the file's MIME type, and the close button is wired for
 * every input.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.catalogdetails.ModuleDetail
import com.prilatec.learninghub.models.coursedetails.ModulesDetail
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.setModTypeStatus
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * moduleDetail is typed Any, so only the two checked types fill the layout. Any other object
 * leaves the inflated layout as it is, with just the close button working.
 */
class AssetsInfoDialog(context: Context, private val moduleDetail: Any, private val assetsInfoDialogListener: AssetsInfoDialogListener? = null) : Dialog(context) {
  /**
   * This initializer is declared above the init block, so it runs first. Moving it below would
   * leave labelMap unset when initializeViews reads it.
   */
  private var labelMap: HashMap<String, String> = Utils.getLabelMap(context)

  init {
    // The content view must be set before initializeViews, because every findViewById there looks
    // up views in this layout.
    setContentView(R.layout.dialog_new_theme_assest_info)
    initializeViews()
  }

  private fun initializeViews() {
    // Smart casts work here because moduleDetail is a private val and cannot change between the
    // check and its uses.
    if (moduleDetail is ModuleDetail) {
      findViewById<RelativeLayout>(R.id.rlAssestBottom).visibility = View.GONE
      findViewById<LinearLayout>(R.id.llAssestBottom).visibility = View.GONE
      findViewById<TextView>(R.id.tvCourseDetailsName).text = moduleDetail.name
      findViewById<TextView>(R.id.tvViewsRemaining).visibility = View.GONE
      findViewById<TextView>(R.id.tvNextLaunch).visibility = View.GONE
     Utils.createIcon(context, R.drawable.date_ic, SharedPreferenceUtil.brandColor)
     Utils.createIcon(context, R.drawable.completion_ic, SharedPreferenceUtil.brandColor)
      // A moduleId of "0" hides the course-info line instead of filling it with the mod-type
      // status.
      if (moduleDetail.moduleId == "0") {
        findViewById<TextView>(R.id.tvCourseDetailsName).text = moduleDetail.name
        findViewById<TextView>(R.id.tv_CourseInfo).visibility = View.GONE
      } else {
        // A null modType throws here because of the non-null assertion.
        setModTypeStatus(labelMap, moduleDetail.modType!!, findViewById(R.id.tv_CourseInfo))
      }
      ContextCompat.getDrawable(context, R.drawable.date_ic)!!.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN)
      findViewById<TextView>(R.id.tvAvailFromLabel).text = labelMap["available_from"]
      findViewById<TextView>(R.id.tvAvailToLabel).text = labelMap["available_to"]
      // A null description becomes an empty string, so the publish-from and publish-to texts
      // below it are still set.
      try {
        findViewById<TextView>(R.id.tvAssetDesc).text = HtmlCompat.fromHtml(moduleDetail.description ?: "", 0)
        // The first format argument is left empty, so only the publish date fills the
        // colon-formatted text.
        findViewById<TextView>(R.id.tvAssetDetailsFrom).text = context.getString(R.string.colon, "", moduleDetail.publishFrom)
        findViewById<TextView>(R.id.tvAssetDetailsTo).text = context.getString(R.string.colon, "", moduleDetail.publishTo)
      } catch (exception: Exception) {
        Log.e("AssetsInfoDialog", "46 line")
      }
      findViewById<FloatingActionButton>(R.id.courseDetailFAB).backgroundTintList = ColorStateList.valueOf(Color.WHITE)
      // Any exception from the MIME lookup is swallowed, and the button keeps its inflated icon.
      try {
        // A null file becomes the string "null" through toString, and that string is passed to the
        // lookup.
        val mimeType = Utils.getMimeType(moduleDetail.file.toString())
        // "video" and "video/mp4" get the video icon and "application/zip" gets the SCORM icon.
        // Audio, PDF and every other type get the files icon.
        when (mimeType) {
          "video" -> findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_video_learning_object)
          "audio" -> findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_files_learning_object)
          "application/pdf" -> findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_files_learning_object)
          "application/zip" -> findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_scorm_learning_object)
          "video/mp4" -> findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_video_learning_object)
          else -> findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_files_learning_object)
        }
      } catch (exception: Exception) {}
    } else if (moduleDetail is ModulesDetail) {
      findViewById<TextView>(R.id.tvViewsRemaining).visibility = View.GONE
      // When numberOfViews is "2", only mod types "3", "4" and "0" can show attempts remaining,
      // and a blank or "0" count keeps it hidden. For example, modType "3" with attemptsRemain "2"
      // shows the attempts_remaining label with 2. Other mod types keep the hidden state set just
      // above.
      if (moduleDetail.numberOfViews == "2") {
        if (moduleDetail.modType == "3" || moduleDetail.modType == "4" || moduleDetail.modType == "0") {
          if (moduleDetail.attemptsRemain.isNullOrBlank() || moduleDetail.attemptsRemain == "0") {
            findViewById<TextView>(R.id.tvViewsRemaining).visibility = View.GONE
          } else {
            findViewById<TextView>(R.id.tvViewsRemaining).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvViewsRemaining).text = context.getString(R.string.colon, labelMap["attempts_remaining"], moduleDetail.attemptsRemain)
          }
        }
      } else {
        // Any other numberOfViews shows the count under the view_remaining label, even when the
        // count is "0"; only a null or blank count hides it.
        if (moduleDetail.attemptsRemain.isNullOrBlank()){
          findViewById<TextView>(R.id.tvViewsRemaining).visibility = View.GONE
        } else {
          findViewById<TextView>(R.id.tvViewsRemaining).visibility = View.VISIBLE
          findViewById<TextView>(R.id.tvViewsRemaining).text = context.getString(R.string.colon, labelMap["view_remaining"], moduleDetail.attemptsRemain)
        }
      }
      findViewById<TextView>(R.id.tvNextLaunch).visibility = View.GONE
      // The next-launch line appears only for a non-blank delayTime other than "0". A delayTime of
      // "15" shows the next_launch_available_from label with 15.
      if (!moduleDetail.delayTime.isNullOrBlank() && moduleDetail.delayTime != "0") {
        findViewById<TextView>(R.id.tvNextLaunch).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvNextLaunch).text = context.getString(R.string.colon, labelMap["next_launch_available_from"], moduleDetail.delayTime)
      }

      ContextCompat.getDrawable(context, R.drawable.date_ic)!!.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN)
      findViewById<TextView>(R.id.tvAssetDesc).text = HtmlCompat.fromHtml(moduleDetail.description ?: "", 0)
      // The new_line format takes the label first and the date second for each of the three access
      // dates.
      findViewById<TextView>(R.id.tvAssetFADate).text = context.getString(R.string.new_line, labelMap["first_access_date"], moduleDetail.firstAccessDate)
      findViewById<TextView>(R.id.tvAssetLADate).text = context.getString(R.string.new_line, labelMap["last_access_date"], moduleDetail.lastAccessDate)
      findViewById<TextView>(R.id.tvAssetCompletion).text = context.getString(R.string.new_line, labelMap["completion_date"], moduleDetail.completionDate)
Utils.createIcon(context, R.drawable.date_ic, SharedPreferenceUtil.brandColor)
      Utils.createIcon(context, R.drawable.completion_ic, SharedPreferenceUtil.brandColor)

      // answersheetAccess is compared with 1, so null or any other value hides the answer link.
      // The score view's visibility is left untouched in that case.
      if (moduleDetail.answersheetAccess == null || moduleDetail.answersheetAccess != 1) {
        findViewById<TextView>(R.id.tvAssetAnswer).visibility = View.GONE
      } else {
        // When the answer link is shown, the score view is made visible as well, even if the score
        // checks below fail. In that case it shows only its inflated text.
        findViewById<TextView>(R.id.tvAssetScore).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvAssetAnswer).visibility = View.VISIBLE
        // Tapping the link notifies the listener, if one was given, and then closes the dialog.
        findViewById<TextView>(R.id.tvAssetAnswer).setOnClickListener{
          assetsInfoDialogListener?.onAssetAnswerClickListener()
          dismiss()
        }
      }
      // The score is added only when showScoreToLearner is "1", the score is non-empty and not
      // "-1", and moduleStatus is neither "1" nor "5".
      if (moduleDetail.showScoreToLearner == "1"){
        if (! moduleDetail.score.isNullOrEmpty() && moduleDetail.score != "-1"){
          if (moduleDetail.moduleStatus != "1" && moduleDetail.moduleStatus != "5"){
            findViewById<TextView>(R.id.tvAssetScore).visibility = View.VISIBLE
            // The text is appended to whatever the view already holds. Existing text "A" with
            // score "85" becomes "A", a space, the colon-formatted score label and 85, then "%".
            findViewById<TextView>(R.id.tvAssetScore).text = findViewById<TextView>(R.id.tvAssetScore).text.toString() + " " + context.getString(R.string.colon, labelMap["score"], moduleDetail.score) + "%"
          }
        }
      }
      findViewById<TextView>(R.id.tvCourseDetailsName).text = moduleDetail.name
      // The non-null assertion throws for a null modType, which ends construction of the dialog.
      setModTypeStatus(labelMap, moduleDetail.modType!!, findViewById(R.id.tv_CourseInfo))
      findViewById<TextView>(R.id.tvAvailFromLabel).text = labelMap["available_from"]
      findViewById<TextView>(R.id.tvAvailToLabel).text = labelMap["available_to"]
      findViewById<TextView>(R.id.tvAssetDetailsFrom).text = context.getString(R.string.colon, "", moduleDetail.publishFrom)
      findViewById<TextView>(R.id.tvAssetDetailsTo).text = context.getString(R.string.colon, "", moduleDetail.publishTo)
      findViewById<FloatingActionButton>(R.id.courseDetailFAB).backgroundTintList = ColorStateList.valueOf(Color.WHITE)
      // This lookup is not inside a try, so an exception here propagates out of the constructor.
      // Audio and PDF fall to the else case and get the files icon.
      val mimeType = Utils.getMimeType(moduleDetail.file.toString())
      when (mimeType) {
        "video" -> findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_video_learning_object)
        "application/zip" -> findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_scorm_learning_object)
        "video/mp4" -> findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_video_learning_object)
        else -> findViewById<FloatingActionButton>(R.id.courseDetailFAB).setImageResource(R.drawable.ic_files_learning_object)
      }
    }
    // The close button is wired after both branches, so it works whatever type moduleDetail has.
    findViewById<Button>(R.id.btn_Close).setOnClickListener {
      dismiss()
    }
  }

  /**
   * Implemented by callers that want to react to the answer link. It is only ever invoked from the
   * course branch.
   */
  interface AssetsInfoDialogListener {
    fun onAssetAnswerClickListener()

  }
}
