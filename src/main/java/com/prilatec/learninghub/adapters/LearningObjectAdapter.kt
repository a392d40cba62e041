/*
 * Binds a list of course modules to RecyclerView cards. Each card shows a thumbnail, a type icon
 * picked from the file's MIME type, a status-coloured progress bar, a title and an info button.
 * onCreateViewHolder inflates one card layout, and AssetHolder records the title's inflated
 * colours. onBindViewHolder then restyles the card from its ModulesDetail and the shared
 * CourseDetails, so a recycled view keeps any property that a bind does not set again. Thumbnail
 * and info clicks go out through LearningObjectAdapterListener; thumbnail clicks first pass
 * prerequisite, type and access checks, and otherwise show a message taken from labelMap.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.models.coursedetails.ModulesDetail
import com.prilatec.learninghub.utils.GlideImageHelper
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.isInternetAvailable
import com.prilatec.learninghub.utils.showMessage
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * labelMap must hold the key "currenly_cannot_access_objects_msg" for the refusal messages. type
 * selects the launch rules for modules whose moduleId is "0" ("1" always launches, "2" needs
 * webinar data). A non-empty lpPreRequisite blocks every thumbnail launch.
 */
class LearningObjectAdapter(
    private val context: Context,
    private val labelMap: HashMap<String, String>,
    private val fromUpcoming: Boolean,
    private val courseDetails: CourseDetails,
    private val type: String,
    private val moduleCourseList: List<ModulesDetail>,
    private val learningObjectAdapterListener: LearningObjectAdapterListener,
    val allowAccess: Boolean = false,
    val lpPreRequisite: ArrayList<Int>) : RecyclerView.Adapter<LearningObjectAdapter.AssetHolder>() {


    /**
     * Rows are read from this list, which starts as moduleCourseList. A null value gives zero
     * items in getItemCount, so nothing is bound.
     */
    private var displayedModules: List<ModulesDetail>? = moduleCourseList

    /**
     * Only the title colours are cached here. Every other view is looked up again through
     * itemView.findViewById on each bind.
     */
    class AssetHolder(courseView: View) : RecyclerView.ViewHolder(courseView) {
        // Title colours as inflated, used when a greyed row is bound again
        val defaultTitleColors: ColorStateList =
            courseView.findViewById<TextView>(R.id.txtCourseName).textColors
    }

    override fun getItemCount(): Int {
        return displayedModules?.size ?: 0
    }

    /**
     * Changes only the info button's visibility. Bind calls this with false for eligible session
     * rows, and a recycled view otherwise keeps whatever visibility it last had.
     */
    fun hideInfoIcon(holder: AssetHolder, hide: Boolean) {
        val fabCourseInfo = holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseInfo)
        fabCourseInfo.visibility = if (hide) View.GONE else View.VISIBLE
    }




    /**
     * Steps run in a fixed order: thumbnail, type icon, progress colours, progress value, title,
     * offline greying, then click handlers. The click handlers capture this bind's moduleDetail
     * and position, so they describe the row only until it is bound again.
     */
    override fun onBindViewHolder(holder: AssetHolder, position: Int) {
        val moduleDetail = displayedModules?.get(position)
        // Glide loads the thumbnail with a cross-fade, and its request options are built by
        // GlideImageHelper from colorGrayBg for both arguments.
        Glide.with(context)
            .applyDefaultRequestOptions(
                GlideImageHelper.getInstance().getDefaultRequestOptions(
                    R.color.colorGrayBg, R.color.colorGrayBg
                )
            )
            .load(moduleDetail?.moduleThumbnail)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(holder.itemView.findViewById<ImageView>(R.id.imgMyLearning))

        // The type button's background is reset to white on every bind, before its icon is chosen.
        holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType).backgroundTintList =
            ColorStateList.valueOf(Color.WHITE)

        // A null file becomes the text "null" before the lookup, and the result is compared below
        // by exact string equality.
        val mimeType = Utils.getMimeType(moduleDetail?.file.toString())

        // Mapping by example: "video/mp4" or "video" gives the video icon, "application/zip" gives
        // the scorm icon, and "audio", "application/pdf", any other type such as "image/png", or a
        // null result all give the files icon.
        if (mimeType != null) {
            if (mimeType == "video/mp4" || mimeType == "video") {
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType)
                    .setImageResource(R.drawable.ic_video_learning_object)
            } else if (mimeType == "audio" || mimeType == "application/pdf") {
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType)
                    .setImageResource(R.drawable.ic_files_learning_object)
            } else if (mimeType == "application/zip") {
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType)
                    .setImageResource(R.drawable.ic_scorm_learning_object)
            } else {
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType)
                    .setImageResource(R.drawable.ic_files_learning_object)
            }
        }else {
            holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType)
                .setImageResource(R.drawable.ic_files_learning_object)
        }


        // Logs the raw status at error level on every bind.
        Log.e("Status Value87 :", moduleDetail?.moduleStatus.toString())
        try {
            // Each row gets its own drawable state so a stroke set here stays on this row.
            holder.itemView.findViewById<ProgressBar>(R.id.progressbarHorizontal).progressDrawable.mutate()
            // Status colours: "0" not_started, "1" in_progress, "2" and "3" completed, "4" and "6"
            // not_completed, "5" in_evaluation. Matching is exact, so "1.0" or a null status
            // matches no branch. Because the drawable was already mutated for this view, it then
            // keeps the stroke and tint from its previous bind.
            if (moduleDetail?.moduleStatus.equals("0")) {
                val progressBar = holder.itemView.findViewById<ProgressBar>(R.id.progressbarHorizontal)
                val layerDrawable =
                    progressBar.progressDrawable as LayerDrawable // Cast to LayerDrawable
                // Both casts need the progress drawable to be a LayerDrawable whose background
                // layer is a GradientDrawable. Any other drawable type throws ClassCastException,
                // which the catch below swallows.
                val background =
                    layerDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable // Cast to GradientDrawable
                // Draws a 2-pixel outline on the background layer in the status colour.
                background.setStroke(
                    2,
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context,
                            R.color.not_started
                        )
                    )
                )
                val progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress)
                // SRC_IN keeps the progress layer's shape and replaces its colour with the status
                // colour.
                progressDrawable.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(
                        context,
                        R.color.not_started
                    ), PorterDuff.Mode.SRC_IN
                )
            } else if(moduleDetail?.moduleStatus.equals("1")){
                val progressBar = holder.itemView.findViewById<ProgressBar>(R.id.progressbarHorizontal)
                val layerDrawable =
                    progressBar.progressDrawable as LayerDrawable // Cast to LayerDrawable
                val background =
                    layerDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable // Cast to GradientDrawable
                background.setStroke(
                    2,
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context,
                            R.color.in_progress
                        )
                    )
                )
                val progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress)
                progressDrawable.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(
                        context,
                        R.color.in_progress
                    ), PorterDuff.Mode.SRC_IN
                )
            } else if(moduleDetail?.moduleStatus.equals("2")){
                val progressBar = holder.itemView.findViewById<ProgressBar>(R.id.progressbarHorizontal)
                val layerDrawable =
                    progressBar.progressDrawable as LayerDrawable // Cast to LayerDrawable
                val background =
                    layerDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable // Cast to GradientDrawable
                background.setStroke(
                    2,
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context,
                            R.color.completed
                        )
                    )
                )
                val progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress)
                progressDrawable.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(
                        context,
                        R.color.completed
                    ), PorterDuff.Mode.SRC_IN
                )
            } else if(moduleDetail?.moduleStatus.equals("3")){
                val progressBar = holder.itemView.findViewById<ProgressBar>(R.id.progressbarHorizontal)
                val layerDrawable =
                    progressBar.progressDrawable as LayerDrawable // Cast to LayerDrawable
                val background =
                    layerDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable // Cast to GradientDrawable
                background.setStroke(
                    2,
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context,
                            R.color.completed
                        )
                    )
                )
                val progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress)
                progressDrawable.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(
                        context,
                        R.color.completed
                    ), PorterDuff.Mode.SRC_IN
                )
            } else if(moduleDetail?.moduleStatus.equals("4")){
                val progressBar = holder.itemView.findViewById<ProgressBar>(R.id.progressbarHorizontal)
                val layerDrawable =
                    progressBar.progressDrawable as LayerDrawable // Cast to LayerDrawable
                val background =
                    layerDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable // Cast to GradientDrawable
                background.setStroke(
                    2,
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context,
                            R.color.not_completed
                        )
                    )
                )
                val progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress)
                progressDrawable.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(
                        context,
                        R.color.not_completed
                    ), PorterDuff.Mode.SRC_IN
                )
            } else if(moduleDetail?.moduleStatus.equals("5")){
                val progressBar = holder.itemView.findViewById<ProgressBar>(R.id.progressbarHorizontal)
                val layerDrawable =
                    progressBar.progressDrawable as LayerDrawable // Cast to LayerDrawable
                val background =
                    layerDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable // Cast to GradientDrawable
                background.setStroke(
                    2,
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context,
                            R.color.in_evaluation
                        )
                    )
                )
                val progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress)
                progressDrawable.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(
                        context,
                        R.color.in_evaluation
                    ), PorterDuff.Mode.SRC_IN
                )
            } else if(moduleDetail?.moduleStatus.equals("6")){
                val progressBar = holder.itemView.findViewById<ProgressBar>(R.id.progressbarHorizontal)
                val layerDrawable =
                    progressBar.progressDrawable as LayerDrawable // Cast to LayerDrawable
                val background =
                    layerDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable // Cast to GradientDrawable
                background.setStroke(
                    2,
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context,
                            R.color.not_completed
                        )
                    )
                )
                val progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress)
                progressDrawable.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(
                        context,
                        R.color.not_completed
                    ), PorterDuff.Mode.SRC_IN
                )
            }


        }catch (e : Exception){
            // Progress styling is skipped when the drawables are not of the expected types
        }


        // The progress value also accepts the decimal forms "1.0", "2.0" and "3.0": the "2" and
        // "3" forms give 100, the "1" forms give 50, and anything else gives 0. A null status
        // reads as "null" and gives 0. The two course-type branches differ only for status "4".
        // For example, "4" gives 0 when the course type is "3", and 50 otherwise.
        if (courseDetails.courseDetails?.type == "3") {
            if (moduleDetail?.moduleStatus.toString() == "2" || moduleDetail?.moduleStatus.toString() == "3" ) {
                holder.itemView.findViewById<ProgressBar>(R.id.progressbarHorizontal).progress =
                    "100".toInt()
            } else if(moduleDetail?.moduleStatus.toString() == "1"){
                holder.itemView.findViewById<ProgressBar>(R.id.progressbarHorizontal).progress =
                    "50".toInt()
            }else if(moduleDetail?.moduleStatus.toString() == "2.0" || moduleDetail?.moduleStatus.toString() == "3.0"){
                holder.itemView.findViewById<ProgressBar>(R.id.progressbarHorizontal).progress =
                    "100".toInt()
            } else if(moduleDetail?.moduleStatus.toString() == "1.0"){
                holder.itemView.findViewById<ProgressBar>(R.id.progressbarHorizontal).progress =
                    "50".toInt()
            } else {
                holder.itemView.findViewById<ProgressBar>(R.id.progressbarHorizontal).progress =
                    "0".toInt()
            }
        } else {
            if (moduleDetail?.moduleStatus.toString() == "2" || moduleDetail?.moduleStatus.toString() == "3") {
                holder.itemView.findViewById<ProgressBar>(R.id.progressbarHorizontal).progress =
                    "100".toInt()
            } else if(moduleDetail?.moduleStatus.toString() == "1"){
                holder.itemView.findViewById<ProgressBar>(R.id.progressbarHorizontal).progress =
                    "50".toInt()
            } else if(moduleDetail?.moduleStatus.toString() == "2.0" || moduleDetail?.moduleStatus.toString() == "3.0"){
                holder.itemView.findViewById<ProgressBar>(R.id.progressbarHorizontal).progress =
                    "100".toInt()
            } else if(moduleDetail?.moduleStatus.toString() == "1.0" || moduleDetail?.moduleStatus.toString() == "4"){
                holder.itemView.findViewById<ProgressBar>(R.id.progressbarHorizontal).progress =
                    "50".toInt()
            } else {
                holder.itemView.findViewById<ProgressBar>(R.id.progressbarHorizontal).progress =
                    "0".toInt()
            }
        }


        // When mandatoryOptional is "0", a non-empty name is shown with a "* " prefix. Both
        // moduleId branches below set the title in the same way.
        if (moduleDetail?.mandatoryOptional == "0") {
            if (moduleDetail.moduleId == "0") {
                if (moduleDetail.name != null && moduleDetail.name!!.isNotEmpty()) {
                    holder.itemView.findViewById<TextView>(R.id.txtCourseName).text =
                        "* " + moduleDetail.name
                } else {
                    // Fallback title when there is no name: the session's classroom name if it is
                    // non-empty. Otherwise, the single session date when there is exactly one
                    // schedule entry. Otherwise the literal "Sessions". For example, zero or two
                    // schedule entries give "Sessions".
                    if (courseDetails.sessionDetails != null && courseDetails.sessionDetails?.classroomName != null && courseDetails.sessionDetails?.classroomName?.isNotEmpty() == true) {
                        holder.itemView.findViewById<TextView>(R.id.txtCourseName).text =
                            courseDetails.sessionDetails?.classroomName
                    } else {
                        if (courseDetails.sessionDatesScheduleModel.isNotEmpty() && courseDetails.sessionDatesScheduleModel.size == 1) {
                            holder.itemView.findViewById<TextView>(R.id.txtCourseName).text =
                                courseDetails.sessionDatesScheduleModel[0].sessionDate
                        } else {
                            holder.itemView.findViewById<TextView>(R.id.txtCourseName).text =
                                "Sessions"
                        }
                    }
                }
            } else {
                if (moduleDetail.name != null && moduleDetail.name!!.isNotEmpty()) {
                    holder.itemView.findViewById<TextView>(R.id.txtCourseName).text =
                        "* " + moduleDetail.name
                } else {
                    if (courseDetails.sessionDetails != null && courseDetails.sessionDetails?.classroomName != null && courseDetails.sessionDetails?.classroomName?.isNotEmpty() == true) {
                        holder.itemView.findViewById<TextView>(R.id.txtCourseName).text =
                            courseDetails.sessionDetails?.classroomName
                    } else {
                        if (courseDetails.sessionDatesScheduleModel.isNotEmpty() && courseDetails.sessionDatesScheduleModel.size == 1) {
                            holder.itemView.findViewById<TextView>(R.id.txtCourseName).text =
                                courseDetails.sessionDatesScheduleModel[0].sessionDate
                        } else {
                            holder.itemView.findViewById<TextView>(R.id.txtCourseName).text =
                                "Sessions"
                        }
                    }
                }
            }
        } else {
            // For other rows, moduleId "0" always takes the session fallback and ignores the
            // module name.
            if (moduleDetail?.moduleId == "0") {
                if (courseDetails.sessionDetails != null && courseDetails.sessionDetails?.classroomName != null && courseDetails.sessionDetails?.classroomName?.isNotEmpty() == true) {
                    holder.itemView.findViewById<TextView>(R.id.txtCourseName).text =
                        courseDetails.sessionDetails?.classroomName
                } else {
                    if (courseDetails.sessionDatesScheduleModel.isNotEmpty() && courseDetails.sessionDatesScheduleModel.size == 1) {
                        holder.itemView.findViewById<TextView>(R.id.txtCourseName).text =
                            courseDetails.sessionDatesScheduleModel[0].sessionDate
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.txtCourseName).text = "Sessions"
                    }
                }
            } else {
                // Any other module shows its name unprefixed. A null name clears the text.
                holder.itemView.findViewById<TextView>(R.id.txtCourseName).text = moduleDetail?.name
            }
        }

        // Rows not yet downloaded are greyed while offline. Other rows get their original
        // colours back.
        if (moduleDetail?.isDownloaded == "0" && !context.isInternetAvailable()) {
            // Plain grey replaces the title's whole ColorStateList until the else branch restores
            // it on a later bind.
            val textColor =
                Color.GRAY
            holder.itemView.findViewById<TextView>(R.id.txtCourseName)
                .setTextColor(textColor)
            // FloatingActionButton is an ImageView, so the colour filter tints its icon rather
            // than its background.
            holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseInfo)
                .setColorFilter(textColor)
        } else {
            // Restoring the cached ColorStateList brings back every state colour from the layout,
            // not a single colour.
            holder.itemView.findViewById<TextView>(R.id.txtCourseName)
                .setTextColor(holder.defaultTitleColors)
            holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseInfo)
                .clearColorFilter()
        }


        if (moduleDetail?.numberOfViews == "0") {
            // The context is cast to BaseActivity here when numberOfViews is "0" and access is not
            // 1, and below when isDownloaded is "0". Any other Context type then throws
            // ClassCastException.
            if ((moduleDetail.access != null && moduleDetail.access == 1) || (context as BaseActivity).validateDateWithFormat(
                    moduleDetail.publishTo.toString(),
                    moduleDetail.publishFrom.toString()
                )
            ) {
                if (moduleDetail.isDownloaded == "0") {
                    (context as BaseActivity).isInternetAvailable()
                }
                if (moduleDetail.access != null && moduleDetail.access == 1) {
                    (context as BaseActivity).validateDateWithFormat(
                        moduleDetail.publishTo.toString(),
                        moduleDetail.publishFrom.toString()
                    )
                }
            }
        } else {
            if (moduleDetail?.isDownloaded == "0") {
                (context as BaseActivity).isInternetAvailable()
            }
        }



        // The info button is made visible only when the list is not from upcoming, moduleId is
        // "0", the adapter type is "2", the name is non-empty, webinarResponseData is null and
        // access is exactly 0.
        if(!fromUpcoming) {
            if (moduleDetail?.moduleId == "0") {
                if (type == "2") {
                    if (moduleDetail.name != null && moduleDetail.name!!.isNotEmpty()) {
                        if (moduleDetail.webinarResponseData == null) {
                            if (moduleDetail.access != null && moduleDetail.access == 0) {
                                hideInfoIcon(holder, false)
                            }
                        }
                    }
                }
            }
        }


        // Defined anew on each bind and called from the thumbnail listener. A non-empty
        // lpPreRequisite always ends in the message. Otherwise, moduleId "0" follows the per-type
        // rules, and other modules launch unless access is exactly 0. For example, moduleId "7"
        // with access 0 shows the message, while access null or 1 launches.
        fun handleAssetClick(moduleDetail: ModulesDetail?, position: Int) {
                if (lpPreRequisite.isEmpty()) {
                if (moduleDetail?.moduleId == "0") {
                    // null when the asset was launched and no message is needed
                    val message: String? = when {
                        type == "2" -> {
                            // Both name branches apply the same test: webinar data must be present
                            // and access must not be exactly 0.
                            if (moduleDetail.name != null && moduleDetail.name!!.isNotEmpty()) {
                                if (moduleDetail.webinarResponseData != null && (moduleDetail.access == null || moduleDetail.access != 0)) {
                                    learningObjectAdapterListener.launchAsset(moduleDetail, position)
                                    null
                                } else {
                                    // A missing label here gives an empty message rather than a
                                    // failure.
                                    labelMap["currenly_cannot_access_objects_msg"] ?: ""
                                }
                            } else {
                                if (moduleDetail.webinarResponseData != null && (moduleDetail.access == null || moduleDetail.access != 0)) {
                                    learningObjectAdapterListener.launchAsset(moduleDetail, position)
                                    null
                                } else {
                                    labelMap["currenly_cannot_access_objects_msg"] ?: ""
                                }
                            }
                        }

                        // Type "1" launches without checking access or webinar data.
                        type == "1" -> {
                            learningObjectAdapterListener.launchAsset(moduleDetail, position)
                            null
                        }

                        else -> labelMap["currenly_cannot_access_objects_msg"] ?: ""
                    }
                    if (message != null) {
                        showMessage(context, message)
                    }
                } else {
                    // A null access counts as allowed; only the exact value 0 refuses the launch.
                    if (moduleDetail?.access == null || moduleDetail.access != 0) {
                        learningObjectAdapterListener.launchAsset(moduleDetail!!, position)
                    } else {
                        showMessage(
                            context,
                            labelMap["currenly_cannot_access_objects_msg"]!!
                        )
                    }
                }
            } else {
                showMessage(context, labelMap["currenly_cannot_access_objects_msg"]!!)

            }

            // After every click, whatever the outcome, resetClickState runs 500 ms later on the
            // looper of the thread that handled the click.
            Handler().postDelayed({
                resetClickState()
            }, 500)
        }

        // Hands the captured module to the host, which needs it non-null.
        fun handleInfoClick(moduleDetail: ModulesDetail?) {
            learningObjectAdapterListener.showAssestsInfoPopUp(moduleDetail!!)
        }

        // Listeners are replaced on every bind, so a recycled view calls back with its current
        // row's module and the position from that bind.
        holder.itemView.findViewById<ImageView>(R.id.imgMyLearning).setOnClickListener {
            handleAssetClick(moduleDetail, position)
        }
        holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseInfo)
            .setOnClickListener {
                handleInfoClick(moduleDetail)
            }
    }


    private fun resetClickState() {
        // Nothing to reset after a click
    }

    /**
     * attachToRoot is false because RecyclerView attaches the card itself. Passing parent still
     * lets the layout's parameters be resolved against it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssetHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.my_learning_item_new_theme, parent, false)
        return AssetHolder(view)
    }

    /**
     * Implemented by the host. launchAsset receives the module and its bind-time position after
     * the access checks pass, and showAssestsInfoPopUp receives the module whose info button was
     * tapped.
     */
    interface LearningObjectAdapterListener {
        fun launchAsset(moduleDetail: ModulesDetail, position: Int)
        fun showAssestsInfoPopUp(moduleDetail: ModulesDetail)
    }


}
