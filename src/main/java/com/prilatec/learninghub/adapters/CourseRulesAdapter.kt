/*
 * Lists the modules of one course as rule rows, each starting collapsed with an arrow that shows
 * or hides its detail section. A row's texts come from module fields and from labelMap: mandatory
 * or optional, the views allowed, the material type and a fixed "--" prerequisite, plus an icon
 * picked by modType. labelMap is loaded in the init block, and modulesDetails must be non-null
 * whenever the list is counted or bound.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.setModTypeStatus

class CourseRulesAdapter(
    private val context: Context,
    private val courseDetailsGson: CourseDetails,
    ) :
    RecyclerView.Adapter<CourseRulesAdapter.RuleHolder>() {
    /**
     * Empty until the init block replaces it with Utils.getLabelMap for this context; every label
     * lookup in onBindViewHolder reads it.
     */
    private var labelMap = HashMap<String, String>()

    class RuleHolder(courseView: View) : RecyclerView.ViewHolder(courseView)

    override fun getItemCount(): Int {
        // One row per module; the !! throws if modulesDetails is null.
        return courseDetailsGson.modulesDetails!!.size
    }

    override fun onBindViewHolder(holder: RuleHolder, position: Int) {
        val moduleDetails = courseDetailsGson.modulesDetails!![position]

        // Local to this bind and captured by the arrow's click lambda, so each row toggles on its
        // own; a rebind resets it to false, matching the collapsed state set below.
        var isOpen: Boolean = false

        // Only the value "0" means mandatory; any other value, null included, gets the optional
        // label.
        var optional: String? =
            if (moduleDetails.mandatoryOptional == "0") {
                labelMap["mandatory"]
            } else {
                labelMap["optional"]
            }
        // Rows with moduleId "0" show the n_a label and ignore numberOfViews; the same id picks
        // the session label below when modType is null.
        if (moduleDetails.moduleId.equals("0")) {
            holder.itemView.findViewById<TextView>(R.id.tvViewsAllowed).text = labelMap["n_a"]
        } else {
            var viewsAllowed: String? = ""

            // numberOfViews picks the source: "1" joins numberOfAttempts with the times label, so
            // numberOfAttempts "3" gives "3" followed by a space and that label; "2" joins
            // untilCompletedCount with the attempts label; "0" shows the infinite label; any other
            // value, or null, leaves the text blank.
            viewsAllowed = when (moduleDetails.numberOfViews) {
                "1" -> "${moduleDetails.numberOfAttempts} ${labelMap.get("times").toString()}"
                "2" -> "${moduleDetails.untilCompletedCount} ${labelMap.get("attempts").toString()}"
                "0" -> labelMap["infinite"]
                else -> {
                    ""
                }
            }

            holder.itemView.findViewById<TextView>(R.id.tvViewsAllowed).text = viewsAllowed
        }
        courseDetailsGson.modulesPreRules

        // With no modType, only moduleId "0" rows get the session label. Other rows show blank
        // text.
        if (moduleDetails.modType != null) {
            // The text for tvAssetType is left to setModTypeStatus, which is given the labels, the
            // module's type and that view.
            setModTypeStatus(
                labelMap, moduleDetails.modType!!,
                holder.itemView.findViewById(R.id.tvAssetType)
            )
        } else {
            if (moduleDetails.moduleId.equals("0"))
                holder.itemView.findViewById<TextView>(R.id.tvAssetType).text =
                    labelMap["session_label"].toString()
            else
                holder.itemView.findViewById<TextView>(R.id.tvAssetType).text = ""
        }

        // Every bind resets the arrow and hides the details, so a recycled view never keeps
        // another module's open state.
        holder.itemView.findViewById<ImageView>(R.id.imgDownRules).setImageDrawable(
            ContextCompat.getDrawable(
                context,
                R.drawable.ic_angle_down
            )
        )

        holder.itemView.findViewById<ConstraintLayout>(R.id.detailRulesLayout).visibility =
            View.GONE

        holder.itemView.findViewById<TextView>(R.id.tvAssetTypeLabel).text =
            labelMap["material_type"]

        holder.itemView.findViewById<TextView>(R.id.tvAssestOptionalLabel).text =
            labelMap["mandatory_optinal"]

        holder.itemView.findViewById<TextView>(R.id.tvAssetPreLabel).text =
            labelMap["prerequisite"]

        holder.itemView.findViewById<TextView>(R.id.tvViewsAllowedLabel).text =
            labelMap["views_allowed"]

        holder.itemView.findViewById<TextView>(R.id.tvAssestName).text = moduleDetails.name

        holder.itemView.findViewById<TextView>(R.id.tvAssestOptional).text = optional

        holder.itemView.findViewById<TextView>(R.id.tvAssetPre).text = "--"

        // Toggles between the two states: open shows the details with the up-facing arrow, closed
        // hides them and shows the down arrow.
        holder.itemView.findViewById<ImageView>(R.id.imgDownRules)
            .setOnClickListener { view: View? ->

                if (!isOpen) {
                    isOpen = true
                    holder.itemView.findViewById<ConstraintLayout>(R.id.detailRulesLayout).visibility =
                        View.VISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.imgDownRules).setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_angle_down_up
                        )
                    )
                } else {
                    isOpen = false
                    holder.itemView.findViewById<ConstraintLayout>(R.id.detailRulesLayout).visibility =
                        View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.imgDownRules).setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_angle_down
                        )
                    )
                }

            }


        try {
            // modType "2" gives the video icon, "3" the SCORM icon and any other non-null value
            // the files icon. When modType is null the !! throws, and the catch below falls back
            // to the video icon.
            if (moduleDetails.modType!! == "2") {
                holder.itemView.findViewById<ImageView>(R.id.imgRuleType)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_video_learning_object
                        )
                    )
            } else if (moduleDetails.modType!! == "3") {
                holder.itemView.findViewById<ImageView>(R.id.imgRuleType)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_scorm_learning_object
                        )
                    )
            } else {
                holder.itemView.findViewById<ImageView>(R.id.imgRuleType)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_files_learning_object
                        )
                    )
            }

        } catch (ex: Exception) {
            holder.itemView.findViewById<ImageView>(R.id.imgRuleType)
                .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_video_learning_object))
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CourseRulesAdapter.RuleHolder {
        // Inflated from the parent's context with attachToRoot false, since the RecyclerView
        // attaches the row itself.
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.row_course_rules_new_theme, parent, false)

        return RuleHolder(view)
    }

    init {
        // Runs after the labelMap initializer, so the empty map is replaced before any bind.
        labelMap = Utils.getLabelMap(context)
    }
}
