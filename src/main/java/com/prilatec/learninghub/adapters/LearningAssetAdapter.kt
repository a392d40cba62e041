/*
 * Shows each module of a course as a row of row_course_child. Binding picks the row name from the
 * module or, when needed, from the course's session details. It tints the arrow, name and info
 * icon gray when the module is not downloaded and there is no connection, and hands the status
 * icon to setAssetStatus. Arrow taps run handleArrowClick, which checks lpPreRequisite, moduleId,
 * type and access, then either shows the currenly_cannot_access_objects_msg label or calls
 * launchAsset on the listener. Info taps call showAssestsInfoPopUp. AssetHolder records the
 * inflated colors once, so bindings can put them back on recycled rows.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.models.coursedetails.ModulesDetail
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.isInternetAvailable
import com.prilatec.learninghub.utils.setAssetStatus
import com.prilatec.learninghub.utils.showMessage

/**
 * This is [LearningAssetAdapter] will handle all the assets related to each lp or course
 * */
class LearningAssetAdapter(
    private val context: Context,
    private val labelMap: HashMap<String, String>,
    private val fromUpcoming: Boolean,
    private val courseDetails: CourseDetails,
    private val type: String,
    private val learningAssetAdapterListener: LearningAssetAdapterListener,
    val allowAccess: Boolean = false,
    val lpPreRequisite: ArrayList<Int>
) :
    RecyclerView.Adapter<LearningAssetAdapter.AssetHolder>() {
    /**
     * Read once at construction. A null list gives an empty adapter.
     */
    private var modulesDetails: List<ModulesDetail>? = courseDetails.modulesDetails

    override fun getItemCount() = modulesDetails?.size ?: 0

    override fun onBindViewHolder(holder: AssetHolder, position: Int) {
        // The layout's background must be a GradientDrawable, or this cast throws. Rows are
        // recycled, so the tint is reset to white on every bind.
        val drawable = holder.itemView.findViewById<ConstraintLayout>(
            R.id.courseAssetLayout
        ).background as GradientDrawable

        drawable.setTint(ContextCompat.getColor(context, R.color.white))
        // Shows the info icon again on every bind, because the moduleId "0" branch below can leave
        // it GONE on a recycled row.
        hideInfoIcon(holder, false)

        val moduleDetails = modulesDetails?.get(position)
        // When mandatoryOptional is "0", both moduleId branches work the same way. A non-empty
        // name gets a "* " prefix, and an empty one falls back to the session text. A null module
        // takes the else branch.
        if (moduleDetails?.mandatoryOptional == "0") {
            if (moduleDetails?.moduleId == "0") {
                if (moduleDetails?.name.isNullOrEmpty()) {
                    // Session fallback order: the classroom name if it is non-empty, then the only
                    // session date if there is exactly one, else the literal "Sessions". For
                    // example, no classroom name and two session dates gives "Sessions".
                    if (courseDetails.sessionDetails != null && !courseDetails.sessionDetails?.classroomName.isNullOrEmpty()) {
                        holder.itemView
                            .findViewById<TextView>(R.id.tvAssetName).text =
                            courseDetails.sessionDetails?.classroomName
                    } else if (courseDetails.sessionDatesScheduleModel.isNotEmpty() && courseDetails.sessionDatesScheduleModel.size == 1) {
                        holder.itemView
                            .findViewById<TextView>(R.id.tvAssetName).text =
                            courseDetails.sessionDatesScheduleModel[0].sessionDate
                    } else {
                        holder.itemView
                            .findViewById<TextView>(R.id.tvAssetName).text = "Sessions"
                    }

                } else {
                    holder.itemView
                        .findViewById<TextView>(R.id.tvAssetName).text =
                        "* ${moduleDetails?.name}"
                }

            } else {
                if (moduleDetails?.name.isNullOrEmpty()) {
                    if (courseDetails.sessionDetails != null && !courseDetails.sessionDetails?.classroomName.isNullOrEmpty()) {
                        holder.itemView
                            .findViewById<TextView>(R.id.tvAssetName).text =
                            courseDetails.sessionDetails?.classroomName
                    } else if (courseDetails.sessionDatesScheduleModel.isNotEmpty() && courseDetails.sessionDatesScheduleModel.size == 1) {
                        holder.itemView
                            .findViewById<TextView>(R.id.tvAssetName).text =
                            courseDetails.sessionDatesScheduleModel[0].sessionDate
                    } else {
                        holder.itemView
                            .findViewById<TextView>(R.id.tvAssetName).text = "Sessions"
                    }

                } else {
                    holder.itemView
                        .findViewById<TextView>(R.id.tvAssetName).text =
                        "* ${moduleDetails?.name}"
                }
            }
        } else {
            // Outside mandatoryOptional "0", a module with moduleId "0" hides the info icon and
            // always shows the session fallback, ignoring its own name.
            if (moduleDetails?.moduleId == "0") {
                holder.itemView
                    .findViewById<ImageView>(R.id.ivLearningAssetInfo).visibility =
                    View.GONE
                if (courseDetails.sessionDetails != null && !courseDetails.sessionDetails?.classroomName.isNullOrEmpty()) {
                    holder.itemView
                        .findViewById<TextView>(R.id.tvAssetName).text =
                        courseDetails.sessionDetails?.classroomName
                } else if (courseDetails.sessionDatesScheduleModel.isNotEmpty() && courseDetails.sessionDatesScheduleModel.size == 1) {
                    holder.itemView
                        .findViewById<TextView>(R.id.tvAssetName).text =
                        courseDetails.sessionDatesScheduleModel[0].sessionDate
                } else {
                    holder.itemView
                        .findViewById<TextView>(R.id.tvAssetName).text = "Sessions"
                }


            } else {
                // Shows the name without a prefix. A null name leaves the text empty.
                holder.itemView
                    .findViewById<TextView>(R.id.tvAssetName).text =
                    moduleDetails?.name
            }
        }

        // Offline rule: isDownloaded "0" with no connection grays the arrow. Otherwise the arrow
        // takes the brand color.
        if (moduleDetails?.isDownloaded == "0" && !isInternetAvailable(context)) {
            holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetArrow)
                .setColorFilter(Color.GRAY)
        } else {
            holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetArrow)
                .setColorFilter(SharedPreferenceUtil.brandColor)
        }

        // The same offline condition also grays the name and the info icon; otherwise their
        // inflated colors are restored.
        if (moduleDetails?.isDownloaded == "0" && !isInternetAvailable(
                context
            )
        ) {
            holder.itemView
                .findViewById<TextView>(R.id.tvAssetName)
                .setTextColor(Color.GRAY)

            holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetInfo)
                .setColorFilter(Color.GRAY)

            holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetArrow)
                .setColorFilter(Color.GRAY)
        } else {
            // Restores the colors captured when the holder was created, so a row that was gray
            // before it was recycled comes back to normal.
            holder.itemView
                .findViewById<TextView>(R.id.tvAssetName)
                .setTextColor(holder.defaultNameColors)

            holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetInfo)
                .colorFilter = holder.defaultInfoFilter
        }

        val moduleStatus = moduleDetails?.moduleStatus
        val assetStatus = holder.itemView.findViewById<ImageView>(R.id.ivAssetStatus)

        // The status icon comes from setAssetStatus, which gets the raw moduleStatus.
        setAssetStatus(
            context,
            moduleStatus,
            assetStatus
        )

        // Only modules with numberOfViews "0" go through the access and date checks. Any other
        // value shows the arrow right away.
        if (moduleDetails?.numberOfViews == "0") {

            // The context must be a BaseActivity, or the cast throws. When access is 1 the date
            // check is skipped. Otherwise publishTo and publishFrom are passed as strings in that
            // order, so a null field arrives as "null".
            if (moduleDetails?.access == 1 || (context as BaseActivity).validateDateWithFormat(
                    moduleDetails.publishTo.toString(), moduleDetails.publishFrom.toString()
                )
            ) {
                holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetArrow)
                    .visibility = View.VISIBLE

                holder.itemView.findViewById<ImageView>(
                    R.id.ivLearningAssetArrow
                ).setColorFilter(
                    if (moduleDetails?.isDownloaded == "0" && !isInternetAvailable(
                            context
                        )
                    ) Color.GRAY else SharedPreferenceUtil.brandColor
                )

                // Both conditions must hold here. For example, access 0 with a valid date passed
                // the outer check but still makes the arrow INVISIBLE.
                if (moduleDetails?.access == 1 && (context as BaseActivity).validateDateWithFormat(
                        moduleDetails?.publishTo.toString(), moduleDetails?.publishFrom.toString()
                    )
                ) {
                    holder.itemView.findViewById<ImageView>(
                        R.id.ivLearningAssetArrow
                    ).visibility = View.VISIBLE
                } else {
                    holder.itemView.findViewById<ImageView>(
                        R.id.ivLearningAssetArrow
                    ).visibility = View.INVISIBLE
                }
            }

        } else {
            holder.itemView
                .findViewById<ImageView>(R.id.ivLearningAssetArrow).visibility = View.VISIBLE

            holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetArrow)
                .setColorFilter(
                    if (moduleDetails?.isDownloaded == "0" && !isInternetAvailable(
                            context
                        )
                    ) Color.GRAY else SharedPreferenceUtil.brandColor
                )

        }

        // When every condition holds, the call passes hide = false, so the info icon stays
        // visible.
        if (!fromUpcoming &&
            moduleDetails?.moduleId == "0" &&
            type == "2" &&
            !moduleDetails?.name.isNullOrEmpty() &&
            moduleDetails?.webinarResponseData == null &&
            moduleDetails?.access == 0
        ) {
            hideInfoIcon(holder, false)
        }

        // The arrow ends every bind VISIBLE, whatever the branches above set.
        holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetArrow).visibility =
            View.VISIBLE
        // Listeners are set again on each bind, so the captured module and position belong to the
        // row now shown.
        holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetArrow)
            .setOnClickListener {
                handleArrowClick(moduleDetails, position, holder, it)
            }
        holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetInfo)
            .setOnClickListener {
                onInfoClick(moduleDetails, it)
            }
    }

    /**
     * Decision order: a non-empty lpPreRequisite always shows the message. Otherwise a moduleId
     * "0" module depends on type. Type "1" launches. Type "2" launches only when
     * webinarResponseData is not null and access is not 0. Any other type shows the message. Every
     * other module launches unless access is 0.
     */
    private fun handleArrowClick(
        moduleDetails: ModulesDetail?,
        position: Int,
        holder: AssetHolder,
        it: View
    ) {
        if (lpPreRequisite.isEmpty()) {
            if (moduleDetails?.moduleId == "0") {
                if (type == "2") {
                    if (moduleDetails.webinarResponseData == null
                        || moduleDetails.access == 0
                    ) {
                        // This branch falls back to an empty message when the label is missing.
                        showMessage(context, labelMap["currenly_cannot_access_objects_msg"] ?: "")
                    } else {
                        learningAssetAdapterListener.launchAsset(moduleDetails, position)
                    }
                } else if (type == "1") {
                    learningAssetAdapterListener.launchAsset(moduleDetails, position)
                } else {
                    showMessage(context, labelMap["currenly_cannot_access_objects_msg"] ?: "")
                }

            } else {
                if (moduleDetails?.access == 0) {
                    // This lookup uses a non-null assertion, so it throws if labelMap lacks the
                    // key.
                    showMessage(context, labelMap["currenly_cannot_access_objects_msg"]!!)
                } else {
                    learningAssetAdapterListener.launchAsset(moduleDetails!!, position)
                }
            }
        } else {

            showMessage(context, labelMap["currenly_cannot_access_objects_msg"]!!)
        }

        // The arrow is disabled after every tap, whatever the outcome, so taps in the next 500 ms
        // do nothing.
        holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetArrow).isEnabled = false
        // The no-argument Handler uses the looper of the calling thread, here the thread that
        // delivered the click. By the time it runs, the holder may show another row, and it
        // re-enables whatever arrow is bound then.
        Handler().postDelayed({ enableArrow(holder) }, 500)
    }

    /**
     * Called only from the delayed task in handleArrowClick.
     */
    private fun enableArrow(holder: AssetHolder) {
        holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetArrow).isEnabled = true
    }

    /**
     * The non-null assertion throws if the row was bound with a null module.
     */
    private fun onInfoClick(
        moduleDetails: ModulesDetail?,
        it: View
    ) {
        learningAssetAdapterListener.showAssestsInfoPopUp(moduleDetails!!)
    }

    /**
     * true gives GONE and false gives VISIBLE. Inside this adapter it is only called with false.
     */
    fun hideInfoIcon(holder: AssetHolder, hide: Boolean) {
        holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetInfo).visibility =
            if (hide) View.GONE else View.VISIBLE
    }

    /**
     * Captured at creation, before any bind changes the colors. These are the layout defaults that
     * onBindViewHolder restores.
     */
    class AssetHolder(courseView: View) : RecyclerView.ViewHolder(courseView) {
        /**
         * The whole ColorStateList is kept, so every state color returns, not just the current
         * one.
         */
        val defaultNameColors = courseView.findViewById<TextView>(R.id.tvAssetName).textColors
        val defaultInfoFilter = courseView.findViewById<ImageView>(R.id.ivLearningAssetInfo).colorFilter
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssetHolder {
        return AssetHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.row_course_child, parent, false
            )
        )
    }

    /**
     * This interface is used to communicate with the parent context
     * */
    interface LearningAssetAdapterListener {

        /**
         * Receives the tapped module and its adapter position, only after handleArrowClick's
         * checks pass.
         */
        fun launchAsset(moduleDetail: ModulesDetail, position: Int)
        /**
         * Called for every info-icon tap, with no access checks.
         */
        fun showAssestsInfoPopUp(moduleDetail: ModulesDetail)
    }
}
