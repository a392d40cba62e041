/*
 * Shows a course's modules as RecyclerView rows, each with a thumbnail, a type icon chosen from
 * the file's MIME type, a title and an info icon. Tapping a thumbnail marks that module as the
 * only selected one. The tap then asks the listener to launch the module, or shows a "cannot
 * access" message when prerequisites, module id, course type or access forbid it. Selection lives
 * in the isSelected flag of the shared ModulesDetail objects, and onBindViewHolder redraws each
 * row's border from that flag. That is why a click changes the flags first and then calls
 * notifyDataSetChanged.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.RoundRectCornerImageView
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.models.coursedetails.ModulesDetail
import com.prilatec.learninghub.utils.GlideImageHelper
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.isInternetAvailable
import com.prilatec.learninghub.utils.showMessage
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * labelMap supplies message text by key, and a non-empty lpPreRequisite blocks every launch from
 * this adapter. type is compared with the strings "1" and "2" to choose how module id "0" rows
 * behave.
 */
class LearningObjectDetailListAdapter(
    private val context: Context,
    private val labelMap: HashMap<String, String>,
    private val fromUpcoming: Boolean,
    private val courseDetails: CourseDetails,
    private val type: String,
    private val moduleCourseList: List<ModulesDetail>,
    private val listener: LearningObjectAdapterListener,
    val lpPreRequisite: ArrayList<Int>
) :
    RecyclerView.Adapter<LearningObjectDetailListAdapter.AssetHolder>() {

    /**
     * Refers to the same list passed in, so isSelected changes land on the caller's ModulesDetail
     * objects.
     */
    private var modules: List<ModulesDetail>? = moduleCourseList

    /**
     * Keeps a single selection by clearing every flag before setting the tapped one; a null model
     * throws at the non-null assertion.
     */
    private fun onAssetClick(model: ModulesDetail?, holder: AssetHolder, position: Int, view: View) {
        // Clear all selections
        modules!!.forEach { it.isSelected = false }
        // Set the current item as selected
        model!!.isSelected = true

        // Borders the tapped row at once, before the rebind triggered at the end of this method.
        holder.itemView.findViewById<ConstraintLayout>(R.id.courseLayout).setBackgroundResource(R.drawable.rectangular_brandcolor_border_bg)
        // Any prerequisite entry refuses the launch, whatever the module's access value.
        if (lpPreRequisite.isEmpty()) {
            // For module id "0", type "2" needs webinar data and nonzero access, type "1" launches
            // with no access check, and any other type is refused; for example, type "1" with
            // access 0 still launches.
            if (model.moduleId == "0") {
                if (type == "2") {
                    if (model.webinarResponseData != null && model.access != 0) {
                        listener.launchAsset(model, position)
                    } else {
                        // A missing label key falls back to an empty message here.
                        showMessage(context, labelMap["currenly_cannot_access_objects_msg"] ?: "")
                    }
                } else if (type == "1") {
                    listener.launchAsset(model, position)
                } else {

                    showMessage(context, labelMap["currenly_cannot_access_objects_msg"] ?: "")
                }

            } else {
                // Modules with any other id launch whenever access is nonzero.
                if (model.access != 0) {
                    listener.launchAsset(model, position)
                } else {
                    showMessage(context, labelMap["currenly_cannot_access_objects_msg"]!!)
                }
            }
        } else {
            showMessage(context, labelMap["currenly_cannot_access_objects_msg"]!!)
        }

        // Post a no-op callback after a short delay
        val handler = android.os.Handler()
        // Runs clearHighlight 500 ms later on the Handler's looper, after the synchronous launch
        // or message above.
        handler.postDelayed({
            clearHighlight()
        }, 500)

        // Update the UI
        notifyDataSetChanged()
    }

    private fun clearHighlight() {
    }


    private fun onInfoIconClick(model: ModulesDetail?) {
        listener.showAssestsInfoPopUp(model!!)
    }

    /**
     * Reports zero rows while modules is null.
     */
    override fun getItemCount(): Int {
        return modules?.size ?: 0
    }

    /**
     * GONE also removes the icon's layout space, unlike INVISIBLE.
     */
    fun hideInfoIcon(holder: AssetHolder, hide: Boolean) {
        holder.itemView.findViewById<ImageView>(R.id.imgCourseInfo).visibility = (if (hide) View.GONE else View.VISIBLE)
    }

    /**
     * Rows are recycled, so each visual state set here must also be reset on the other branch.
     */
    override fun onBindViewHolder(holder: AssetHolder, position: Int) {
        val model: ModulesDetail? = modules?.get(position)

        // Clears any border left by a row this holder showed before.
        holder.itemView.findViewById<ConstraintLayout>(R.id.courseLayout)
            .setBackgroundResource(0)
        // Passes the gray background color to the helper for both of its arguments, then
        // cross-fades the loaded thumbnail in.
        Glide.with(context).applyDefaultRequestOptions(
            GlideImageHelper.getInstance().getDefaultRequestOptions(
                R.color.colorGrayBg,
                R.color.colorGrayBg
            )
        )
            .load(model?.moduleThumbnail)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgMyLearning))

        val fabObject = holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType)
        fabObject.backgroundTintList = ColorStateList.valueOf(Color.WHITE)
        // A null file becomes the string "null" through Kotlin's nullable toString before the MIME
        // lookup.
        val mimeType = Utils.getMimeType(model?.file.toString())

        if (mimeType != null) {
            // "video" or "video/mp4" gets the video icon and "application/zip" the SCORM icon;
            // anything else, or no MIME type, gets the generic file icon.
            when (mimeType) {
                "video", "video/mp4" -> {
                    fabObject.setImageResource(R.drawable.ic_video_learning_object)
                }

                "application/zip" -> {
                    fabObject.setImageResource(R.drawable.ic_scorm_learning_object)
                }

                else -> {
                    fabObject.setImageResource(R.drawable.ic_files_learning_object)
                }
            }
        } else {
            fabObject.setImageResource(R.drawable.ic_files_learning_object)
        }

        // Both flags compare with "0": mandatory when mandatoryOptional is "0", isDownloadedFile
        // when isDownloaded is "0".
        val mandatory = model?.mandatoryOptional == "0"
        val isDownloadedFile = model?.isDownloaded == "0"

        // A mandatory module with a name is shown as "* name". An empty name, or module id "0" on
        // a non-mandatory row, falls back to the classroom name, then to the date when exactly one
        // session is scheduled, else "Sessions". For example, two scheduled dates with no
        // classroom name give "Sessions".
        holder.itemView.findViewById<TextView>(R.id.txtCourseName).text = if (model != null && mandatory) {
            if (model.name.isNullOrEmpty()) {
                var defaultValue: String? = "Sessions"
                val sessionDetails = courseDetails.sessionDetails
                if (sessionDetails != null && !sessionDetails.classroomName.isNullOrEmpty()) {
                    defaultValue = sessionDetails.classroomName
                } else if (courseDetails.sessionDatesScheduleModel.isNotEmpty()) {
                    if (courseDetails.sessionDatesScheduleModel.size == 1) {
                        val dateModel = courseDetails.sessionDatesScheduleModel[0]
                        defaultValue = dateModel.sessionDate
                    }
                }
                defaultValue
            } else {
                "* " + (model.name)
            }

        } else {
            if (model?.moduleId == "0") {
                var defaultValue: String? = "Sessions"
                val sessionDetails = courseDetails.sessionDetails
                if (sessionDetails != null && !sessionDetails.classroomName.isNullOrEmpty()) {
                    defaultValue = sessionDetails.classroomName
                } else if (courseDetails.sessionDatesScheduleModel.isNotEmpty()) {
                    if (courseDetails.sessionDatesScheduleModel.size == 1) {
                        val dateModel = courseDetails.sessionDatesScheduleModel[0]
                        defaultValue = dateModel.sessionDate
                    }
                }
                defaultValue
            } else {
                (model?.name)
            }
        }
        val courseNameView = holder.itemView.findViewById<TextView>(R.id.txtCourseName)
        // Stores the layout's original text colors on first bind so a recycled row that was grayed
        // can get them back.
        if (courseNameView.getTag(R.id.txtCourseName) == null) {
            courseNameView.setTag(R.id.txtCourseName, courseNameView.textColors)
        }
        // Grays the title and info icon when isDownloaded is "0" and the device is offline.
        if (isDownloadedFile && !context.isInternetAvailable()) {
            holder.itemView.findViewById<TextView>(R.id.txtCourseName).setTextColor(Color.GRAY)
            holder.itemView.findViewById<ImageView>(R.id.imgCourseInfo).setColorFilter(Color.GRAY)
        } else {
            courseNameView.setTextColor(courseNameView.getTag(R.id.txtCourseName) as ColorStateList)
            holder.itemView.findViewById<ImageView>(R.id.imgCourseInfo).clearColorFilter()
        }
        // Reaching these casts requires context to be a BaseActivity, otherwise a
        // ClassCastException is thrown.
        if (model != null && model.numberOfViews == "0") {
            if (model.access == 1 || (context as BaseActivity).validateDateWithFormat(
                    model.publishTo.toString(),
                    model.publishFrom.toString()
                )
            ) {
                if (isDownloadedFile) {
                    (context as BaseActivity).isInternetAvailable()
                }
                if (model.access == 1) {
                    (context as BaseActivity).validateDateWithFormat(
                        model.publishTo.toString(),
                        model.publishFrom.toString()
                    )
                }
            }
        } else {
            if (isDownloadedFile) {
                (context as BaseActivity).isInternetAvailable()
            }
        }

        // Shows the info icon only for a named, non-upcoming module with id "0" in a type "2"
        // course that has no webinar data and no access.
        if (!fromUpcoming && model != null && model.moduleId == "0" && this.type == "2" && !(model.name.isNullOrEmpty()) && model.webinarResponseData == null && model.access == 0) {
            hideInfoIcon(holder, false)
        }

        // The lambda captures the model and position of this bind, so a later rebind replaces it
        // with fresh values.
        holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgMyLearning).setOnClickListener {
            onAssetClick(
                model,
                holder,
                position,
                it
            )
        }

        holder.itemView.findViewById<ImageView>(R.id.imgCourseInfo).setOnClickListener {
            onInfoIconClick(model)
        }
        // Set background color based on selection state
        val courseLayout = holder.itemView.findViewById<ConstraintLayout>(R.id.courseLayout)
        // Redraws the border from the shared flag, which is how notifyDataSetChanged clears the
        // previous selection; a null model throws here.
        if (model!!.isSelected) {
            courseLayout.setBackgroundResource(R.drawable.rectangular_brandcolor_border_bg)
        } else {
            courseLayout.setBackgroundResource(0)
        }


    }

    /**
     * Inflates without attaching, because the RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssetHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_new_theme_learning_object_list_layout, parent, false)
        return AssetHolder(view)
    }

    /**
     * Caches no views, so every bind looks each child up with findViewById.
     */
    class AssetHolder(courseView: View) : RecyclerView.ViewHolder(courseView)

    /**
     * Implemented by the host, which decides how a module is launched and how its info popup is
     * shown.
     */
    interface LearningObjectAdapterListener {
        fun launchAsset(moduleDetail: ModulesDetail, position: Int)

        fun showAssestsInfoPopUp(moduleDetail: ModulesDetail)
    }

}
