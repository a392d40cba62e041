/*
 * Shows a list of courses in a RecyclerView, in one of several row layouts picked by layoutType
 * and listType, plus a see-all tile for entries whose addSeeAllView is true. getItemViewType and
 * onCreateViewHolder pick and inflate the layout, and onBindViewHolder passes each course to the
 * binder for that layout. Each binder fills the name, category icon and color, a status-tinted
 * progress bar, the thumbnail and the re-enroll control. Texts come from labelMap, colors and
 * theme mode come from SharedPreferenceUtil, and every tap goes back out through
 * MyCourseAdapterListener. courseList is the caller's own list, which the adapter changes only
 * through removeCourseItem and updateList.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.models.mycourse.Course
import com.prilatec.learninghub.mycourses.views.MyCoursesUtilCallback
import com.prilatec.learninghub.utils.GlideImageHelper
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip
import kotlinx.android.synthetic.main.item_course_list_view_layout.view.*
import kotlinx.android.synthetic.main.item_new_theme_my_learning_grid_layout.view.*
import kotlinx.android.synthetic.main.my_learning_item_new_theme.view.*
import kotlinx.android.synthetic.main.row_my_course.view.*
import kotlinx.android.synthetic.main.see_all_layout.view.*
import org.jetbrains.anko.backgroundColor

/**
 * courseList holds the caller's MutableList itself, not a copy, so the caller and the adapter see
 * every removal and update. layoutType is returned as the view type for ordinary courses, and
 * listType picks between card and list rows. context must be a BaseActivity, because the re-enroll
 * and offline-message clicks cast it to one.
 */
class MyCourseAdapter constructor(
    private val context: Context,
    private val labelMap: Map<String, String>,
    private val layoutType: Int,
    private val courseList: MutableList<Course>,
    private val listType: Int,
    private val myCourseAdapterListener: MyCourseAdapterListener
) : androidx.recyclerview.widget.RecyclerView.Adapter<MyCourseAdapter.CourseHolder>() {

    /**
     * listType value that selects the grid card when layoutType is 3; bindGridReenrollButton tests
     * for it too.
     */
    val CARD_VIEW = 2
    /**
     * Each comparison on LIST_TYPE comes right after LIST_TYPE = listType, so every test on it
     * sees the value of listType.
     */
    var LIST_TYPE = 0
    /**
     * listType value for the course list row: in the default branch it picks
     * item_course_list_view_layout over row_my_course, and bindCourseListReenroll shows its button
     * only for it.
     */
    val LIST_VIEW = 1
    /**
     * Read once when the adapter is built. A brand color saved later reaches only the places that
     * call SharedPreferenceUtil.getBrandColor() or getBrandColor() at bind time, not the see-all
     * tint or the course list re-enroll button.
     */
    private var brandColor: Int = SharedPreferenceUtil.getBrandColor()


    /**
     * See-all entries count too, since they sit in courseList like any course.
     */
    override fun getItemCount(): Int {
        print("courselist:" + courseList.size)
        return courseList.size
    }

    /**
     * The id is the position, so an id follows the slot rather than the course; after a removal,
     * the courses below take new ids.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A null addSeeAllView counts as false, because only true is tested. One adapter therefore
     * yields at most two view types: 11 and layoutType.
     */
    override fun getItemViewType(position: Int): Int {
        val course: Course = courseList[position]
        return if (course.addSeeAllView == true) {
            11
        } else {
            layoutType
        }
    }

    /**
     * Routes each course to the binder for the layout that onCreateViewHolder inflated for its
     * view type. Example: layoutType 3 with listType 2 binds through bindGridCourse, layoutType 0
     * with listType 1 binds through bindCourseListItem, and layoutType 0 with listType 2 binds
     * through bindMyCourseItem.
     */
    override fun onBindViewHolder(holder: CourseHolder, position: Int) {
        val course: Course = courseList[position]
        // A see-all entry skips every other binder, so it needs no fields beyond addSeeAllView and
        // whatever the listener reads.
        if (course.addSeeAllView == true)
            bindSeeAllView(holder, course)
        else {
            // layoutType 1 is the view type that inflates my_learning_item_new_theme.
            if (layoutType == 1) {
                bindListCourse(holder, course, position)
            } else if (layoutType == 3) {
                LIST_TYPE = listType
                if (LIST_TYPE == CARD_VIEW) {
                    bindGridCourse(holder, course, position)
                } else {
                    bindCourseListItem(holder, course, position)
                }

            } else {
                LIST_TYPE = listType
                if (LIST_TYPE != LIST_VIEW) {
                    bindMyCourseItem(holder, course, position)
                } else {
                    bindCourseListItem(holder, course, position)
                }
            }
        }
    }

    /**
     * Maps view type to layout: 11 gives the see-all tile and 1 the new-theme list row. 3 gives
     * the grid card when listType is CARD_VIEW and the course list row otherwise. Any other value
     * gives the course list row when listType is LIST_VIEW and row_my_course otherwise, as the
     * binders expect. Inflating with attachToRoot false lets the RecyclerView attach the row
     * itself while the parent still supplies layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseHolder {
        println("list type is " + listType)
        if (viewType == 11)
            return CourseHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.see_all_layout,
                    parent, false
                )
            )
        else {
            if (viewType == 1) {
                return CourseHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.my_learning_item_new_theme,
                        parent, false
                    )
                )
            } else if (viewType == 3) {
                LIST_TYPE = listType
                if (LIST_TYPE == CARD_VIEW)
                    return CourseHolder(
                        LayoutInflater.from(parent.context).inflate(
                            R.layout.item_new_theme_my_learning_grid_layout,
                            parent, false
                        )
                    )
                else
                    return CourseHolder(
                        LayoutInflater.from(parent.context).inflate(
                            R.layout.item_course_list_view_layout,
                            parent, false
                        )
                    )
            } else {
                return CourseHolder(
                    LayoutInflater.from(parent.context).inflate(
                        if (listType == LIST_VIEW) R.layout.item_course_list_view_layout else R.layout.row_my_course,
                        parent, false
                    )
                )
            }
        }
    }

    /**
     * Tints the see-all image with the brand color cached at construction. A tap passes the marker
     * entry itself to onCourseClicked, so the listener receives a course whose addSeeAllView is
     * true.
     */
    private fun bindSeeAllView(holder: CourseHolder, course: Course) {
        // The synthetic lookup yields null when the inflated layout has no imgSeeAll, so the tint
        // is skipped instead of throwing.
        if (holder.itemView.imgSeeAll != null) {
            holder.itemView.imgSeeAll.background.setTint(brandColor)
        }
        holder.itemView.setOnClickListener {
            myCourseAdapterListener.onCourseClicked(course)
        }

    }

    /**
     * Removes the course and tells RecyclerView that exactly one item went, so the rows below move
     * up with the removal animation. The list must change before notifyItemRemoved, since
     * RecyclerView then checks getItemCount against it. A position outside 0 until size throws
     * from removeAt before any notification.
     */
    fun removeCourseItem(position: Int) {
        courseList.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Computes the difference before touching courseList, because MyCoursesUtilCallback receives
     * courseList itself and calculateDiff reads it synchronously; clearing first would diff an
     * already replaced list. The new items are then copied in, and the computed inserts, removals
     * and moves are dispatched. courseList must be an ArrayList at runtime, or the cast throws
     * ClassCastException. Passing courseList itself as newList would empty it at clear, before
     * addAll could copy anything.
     */
    fun updateList(newList: ArrayList<Course>) {
        val diffResult = DiffUtil.calculateDiff(MyCoursesUtilCallback(courseList as ArrayList<Course>, newList))
        courseList.clear()
        courseList.addAll(newList)
        diffResult.dispatchUpdatesTo(this)
    }


    /**
     * Binds a row_my_course row. course.status must be non-null; it is read with !! outside any
     * try, so a null throws out of onBindViewHolder. A null completion percentage counts as "0".
     */
    private fun bindMyCourseItem(
        holder: CourseHolder,
        course: Course,
        position: Int
    ) {
        (holder.itemView.tvReEnroll.background
                as GradientDrawable)
            .setColor(SharedPreferenceUtil.getBrandColor())

        // The arrow is dark only when isAllowed is exactly 1; any other value, null included,
        // gives the gray arrow.
        val arrowColor: Int = if (course.isAllowed == 1)
            R.color.colorPrimaryDark
        else
            R.color.colorGrayBg
        // A null type, or any type other than "0" to "3", leaves these at 0 and null. The category
        // text then shows empty, and a color int of 0 is fully transparent, so both the text and
        // the color bar disappear.
        var categoryColorCode = 0
        var categoryBackgroundColorCode = 0
        var categoryName: String? = null
        if (course.type != null) {
            when (course.type) {
                "0" -> {
                    categoryName = labelMap["elearning"]
                    // The stored color is forced with !!, so a null from getInt throws
                    // NullPointerException out of this binder.
                    categoryBackgroundColorCode = SharedPreferenceUtil.getInt("elearning_color")!!
                }
                "1" -> {
                    categoryName = labelMap["classroom"]
                    categoryBackgroundColorCode = SharedPreferenceUtil.getInt("classroom_color")!!

                }
                "2" -> {
                    categoryName = labelMap["webinar"]
                    categoryBackgroundColorCode = SharedPreferenceUtil.getInt("webinar_color")!!

                }
                "3" -> {
                    // These keys must match exactly what the label map and preferences hold:
                    // lear_path and "learning path color".
                    categoryName = labelMap["lear_path"]
                    categoryBackgroundColorCode =
                        SharedPreferenceUtil.getInt("learning path color")!!
                }
            }
        }
        // Each bind loads its own arrow and info drawables. The SRC_IN filters repaint every
        // opaque pixel in the chosen color and keep the icon's shape.
        val drawable = ContextCompat.getDrawable(context, R.drawable.my_arrow_ic)
        drawable!!.colorFilter = PorterDuffColorFilter(
            ContextCompat.getColor(context, arrowColor),
            PorterDuff.Mode.SRC_IN
        )
        val course_info_ic = ContextCompat.getDrawable(context, R.drawable.course_info_ic)
        course_info_ic!!.colorFilter = PorterDuffColorFilter(
            ContextCompat.getColor(context, R.color.colorPrimaryDark),
            PorterDuff.Mode.SRC_IN
        )


        // RecyclerView won't hand this view to another course, so the listeners, alpha and
        // visibility set below stay with this course alone.
        holder.setIsRecyclable(false)
        holder.itemView.tvMyCourseTitle.text = course.name
        holder.itemView.tvMyCourseTitle.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null, drawable, null
        )
        holder.itemView.tvCourseDetails.setCompoundDrawablesWithIntrinsicBounds(
            course_info_ic,
            null,
            null, null
        )
        // Replaces the background tinted above with a brand-colored drawable from Utils. When
        // reenroll is "1", bindReenrollButton later casts whatever background stands here to
        // GradientDrawable.
        holder.itemView.tvReEnroll.background = Utils.changeColorDrawable(
            context,
            SharedPreferenceUtil.getBrandColor()
        )
        // This is only the starting visibility. bindReenrollButton and the enrollment check below
        // may hide the button again, and INVISIBLE keeps its space in the row.
        holder.itemView.tvReEnroll.visibility = if (course.reenroll == "1") View.VISIBLE else View.INVISIBLE
        holder.itemView.tvMyCourseCategory.text = categoryName
        holder.itemView.tvMyCourseCategory.setTextColor(categoryBackgroundColorCode)
        holder.itemView.tvMyCategoryColor.setBackgroundColor(categoryBackgroundColorCode)
        // Runs after the visibility above, so a btnStatus that hides the button wins over reenroll
        // "1".
        bindReenrollButton(holder, course, position)

        // bindCourseStatus sets a label and icon only when the status text is exactly "0" to "4";
        // a status whose text is "1.0" sets nothing.
        bindCourseStatus(holder, course.status!!.toString())
        // Checked after bindReenrollButton, so enrollment "4" hides the button whatever btnStatus
        // chose.
        if (course.enrollment == "4") {
            holder.itemView.tvReEnroll.visibility = View.INVISIBLE
        }
        // When the course isn't downloaded, the text is cleared to empty and the view itself stays
        // visible.
        if (course.is_downloaded == "1") {
            holder.itemView.tvCourseDownload.text = labelMap["downloaded"]
            holder.itemView.tvCourseDownload.setTextColor(brandColor)

        } else {
            holder.itemView.tvCourseDownload.text = ""
        }
        // Taps on llMyCourseData open the course, while tvCourseDetails opens the info view below.
        holder.itemView.llMyCourseData.setOnClickListener {
            myCourseAdapterListener.onCourseClicked(course)
        }
        // Learning paths (type "3") use lpCourseCompletionPercentage and other types use
        // courseCompletionPercentage. The text must be a whole number: "45" sets progress to 45,
        // while "45.5" makes parseInt throw. A null percentage shows and passes on as "0".
        var progressBarPercentage = ""
        if (course.type == "3") {
            Log.e("progress bar", course.lpCourseCompletionPercentage.toString())
            holder.itemView.progressbarGridHorizontal.progress = Integer.parseInt(course.lpCourseCompletionPercentage?:"0")
            progressBarPercentage=course.lpCourseCompletionPercentage?:"0"

        } else {
            Log.e("progress bar2 ", course.courseCompletionPercentage.toString())
            holder.itemView.progressbarGridHorizontal.progress = Integer.parseInt(course.courseCompletionPercentage?:"0")
            progressBarPercentage=course.courseCompletionPercentage?:"0"

        }



        // The lambda captures progressBarPercentage after the branch above has set it, so the info
        // view receives the same text the bar was built from.
        holder.itemView.tvCourseDetails.setOnClickListener {
            myCourseAdapterListener.showCourseInfo(course,progressBarPercentage)
        }
    }

    /**
     * Sets the status label and leading icon from the status text. Statuses "1" and "2" share
     * inprogress_ic but use different labels, in_progress and started. Any other text matches no
     * branch and leaves the label and icon as the view already had them. A key missing from
     * labelMap sets null text, which shows empty.
     */
    private fun bindCourseStatus(holder: CourseHolder, status: String?) {
        when (status) {
            "0" -> {
                holder.itemView.tvCourseStatus.text = labelMap["not_started"]
                holder.itemView.tvCourseStatus.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.notstarted_ic
                    ), null, null, null
                )

            }
            "1" -> {

                holder.itemView.tvCourseStatus.text = labelMap["in_progress"]
                holder.itemView.tvCourseStatus.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.inprogress_ic
                    ), null, null, null
                )
            }
            "2" -> {

                holder.itemView.tvCourseStatus.text = labelMap["started"]
                holder.itemView.tvCourseStatus.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.inprogress_ic
                    ), null, null, null
                )
            }
            "3" -> {
                holder.itemView.tvCourseStatus.text = labelMap["completed"]
                holder.itemView.tvCourseStatus.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.completed_ic
                    ), null, null, null
                )
            }
            "4" -> {
                holder.itemView.tvCourseStatus.text = labelMap["not_completed"]
                holder.itemView.tvCourseStatus.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.not_completed_ic
                    ), null, null, null
                )
            }
        }
    }

    /**
     * Does nothing unless reenroll is "1". btnStatus 1 and 3 show a tappable re-enroll button. 2
     * shows closed and not clickable. 4 (pending) and 7 (waitlist) show at half opacity and not
     * clickable. 0, 5, 6 and null hide it. Any other value matches no branch and leaves the button
     * as it is. Within the reenroll block, the background is finally tinted with the brand color
     * read at bind time.
     */
    private fun bindReenrollButton(holder: CourseHolder, course: Course, position: Int) {
        if (course.reenroll == "1") {
            if (course.btnStatus != null) {
                when (course.btnStatus) {
                    0 -> {
                        holder.itemView.tvReEnroll.visibility = View.INVISIBLE
                    }
                    1 -> {
                        holder.itemView.tvReEnroll.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_renroll
                            ), null, null, null
                        )
                        holder.itemView.tvReEnroll.text = labelMap["reenroll"]
                        holder.itemView.tvReEnroll.setOnClickListener {
                            // The connection is checked at tap time, not bind time. When offline,
                            // the tap shows functionality_not_available, and a missing key for
                            // that message throws from !!.
                            if (isInternetAvailable(context as BaseActivity))
                                myCourseAdapterListener.enrollButtonClicked(course, position)
                            else (context as BaseActivity).showMessage(labelMap["functionality_not_available"]!!)

                        }

                    }
                    2 -> {
                        holder.itemView.tvReEnroll.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(context, R.drawable.ic_close),
                            null,
                            null,
                            null
                        )
                        holder.itemView.tvReEnroll.text = labelMap["closed"]
                        // setClickable(false) holds only while no listener is set afterwards,
                        // since setOnClickListener makes a view clickable again.
                        holder.itemView.tvReEnroll.setClickable(false)
                    }
                    3 -> {
                        holder.itemView.tvReEnroll.text = labelMap["reenroll"]
                        holder.itemView.tvReEnroll.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_renroll
                            ), null, null, null
                        )
                        holder.itemView.tvReEnroll.setOnClickListener {
                            if (isInternetAvailable(context as BaseActivity)) {
                                // Only types "1" and "2", the classroom and webinar labels, enroll
                                // directly. Every other type, null included, goes to
                                // showAdminRequestDialog.
                                if (course.type == "1" || course.type == "2") {
                                    myCourseAdapterListener.enrollButtonClicked(course, position)
                                } else
                                    myCourseAdapterListener.showAdminRequestDialog(course)
                            } else (context as BaseActivity).showMessage(labelMap["functionality_not_available"]!!)

                        }
                    }
                    4 -> {
                        holder.itemView.tvReEnroll.text = labelMap["pending"]
                        holder.itemView.tvReEnroll.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_pending
                            ), null, null, null
                        )
                        holder.itemView.tvReEnroll.setClickable(false)
                        holder.itemView.tvReEnroll.alpha = 0.5f

                    }
                    5 -> {
                        holder.itemView.tvReEnroll.text = labelMap["reenroll"]
                        holder.itemView.tvReEnroll.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_renroll
                            ), null, null, null
                        )
                        // The label and icon are set but the button is hidden, so btnStatus 5 and
                        // 6 look the same as 0.
                        holder.itemView.tvReEnroll.visibility = View.INVISIBLE
                    }
                    6 -> {
                        holder.itemView.tvReEnroll.text = labelMap["reenroll"]
                        holder.itemView.tvReEnroll.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_renroll
                            ), null, null, null
                        )
                        holder.itemView.tvReEnroll.visibility = View.INVISIBLE
                    }
                    7 -> {
                        holder.itemView.tvReEnroll.text = labelMap["in_waitlist"]
                        holder.itemView.tvReEnroll.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_waitlist
                            ), null, null, null
                        )
                        holder.itemView.tvReEnroll.setClickable(false)
                        holder.itemView.tvReEnroll.alpha = 0.5f

                    }
                }
            } else holder.itemView.tvReEnroll.visibility = View.INVISIBLE
            (holder.itemView.tvReEnroll.background
                    as GradientDrawable)
                .setTint(SharedPreferenceUtil.getBrandColor())
        }

    }

    /**
     * Fills the row for view type 1: name, status-colored progress bar, category button with
     * tooltip, info and re-enroll buttons, thumbnail and downloaded mark. The percentage is parsed
     * twice; only the second pass records the text that showCourseInfo receives.
     */
    private fun bindListCourse(
        holder: CourseHolder,
        course: Course,
        position: Int
    ) {
        holder.itemView.txtCourseName.text = course.name
        Log.e("Status Value573 :", course.status.toString())
        // Any exception here is swallowed and leaves the bar with the colors it had. Examples are
        // a null status, a progress drawable that isn't a LayerDrawable, or a background layer
        // that isn't a GradientDrawable.
        try {
            // Only decimal text such as "2.0" matches, so a status whose text is a plain "2"
            // matches no branch. Each branch strokes the background layer 2 px wide and paints the
            // progress layer in the status color: 0 not_started, 1 in_progress, 2 and 3 completed,
            // 4 and 6 not_completed, 5 in_evaluation.
            if (course.status!!.toString() == "0.0") {
                var progressDrawable =
                    holder.itemView.progressbarHorizontal.progressDrawable as LayerDrawable
                (progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(
                    2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.not_started))
                )
                val progress: Drawable = progressDrawable.findDrawableByLayerId(android.R.id.progress)
                progress.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.not_started), PorterDuff.Mode.SRC_IN
                )
            } else if (course.status!!.toString() == "1.0") {
                var progressDrawable =
                    holder.itemView.progressbarHorizontal.progressDrawable as LayerDrawable
                (progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(
                    2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.in_progress))
                )
                val progress: Drawable = progressDrawable.findDrawableByLayerId(android.R.id.progress)
                progress.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.in_progress), PorterDuff.Mode.SRC_IN
                )
            } else if (course.status!!.toString() == "2.0") {
                var progressDrawable =
                    holder.itemView.progressbarHorizontal.progressDrawable as LayerDrawable
                (progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(
                    2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.completed))
                )
                val progress: Drawable = progressDrawable.findDrawableByLayerId(android.R.id.progress)
                progress.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.completed), PorterDuff.Mode.SRC_IN
                )
            } else if (course.status!!.toString() == "3.0") {
                var progressDrawable =
                    holder.itemView.progressbarHorizontal.progressDrawable as LayerDrawable
                (progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(
                    2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.completed))
                )
                val progress: Drawable = progressDrawable.findDrawableByLayerId(android.R.id.progress)
                progress.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.completed), PorterDuff.Mode.SRC_IN
                )
            } else if (course.status!!.toString() == "4.0") {
                var progressDrawable =
                    holder.itemView.progressbarHorizontal.progressDrawable as LayerDrawable
                (progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(
                    2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.not_completed))
                )
                val progress: Drawable = progressDrawable.findDrawableByLayerId(android.R.id.progress)
                progress.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.not_completed), PorterDuff.Mode.SRC_IN
                )
            } else if (course.status!!.toString() == "5.0") {
                var progressDrawable =
                    holder.itemView.progressbarHorizontal.progressDrawable as LayerDrawable
                (progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(
                    2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.in_evaluation))
                )
                val progress: Drawable = progressDrawable.findDrawableByLayerId(android.R.id.progress)
                progress.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.in_evaluation), PorterDuff.Mode.SRC_IN
                )
            } else if (course.status!!.toString() == "6.0") {
                var progressDrawable =
                    holder.itemView.progressbarHorizontal.progressDrawable as LayerDrawable
                (progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(
                    2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.not_completed))
                )
                val progress: Drawable = progressDrawable.findDrawableByLayerId(android.R.id.progress)
                progress.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.not_completed), PorterDuff.Mode.SRC_IN
                )
            }

        } catch (e: Exception) {

        }

        // This pass only sets the bar. A text such as "64.5" throws from parseInt, the exception
        // is swallowed, and the previous progress stays.
        try {
            if (course.type == "3") {
                holder.itemView.progressbarHorizontal.progress = Integer.parseInt(course.lpCourseCompletionPercentage?:"0")
            } else {
                holder.itemView.progressbarHorizontal.progress = Integer.parseInt(course.courseCompletionPercentage?:"0")
            }

        } catch (e: Exception) {
        }

        // Starts empty, so a type outside "0" to "3" shows an empty tooltip. A label key missing
        // from labelMap becomes the text "null", because toString is called on the nullable
        // lookup.
        var categoryName: String? = ""
        if (course.type != null) {
            when (course.type) {
                "0" -> {
                    // The category color comes from preferences as a color int, forced with !!,
                    // and tints the type button's background.
                    holder.itemView.fabCourseType.backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("elearning_color")!!)
                    holder.itemView.fabCourseType.setImageResource(R.drawable.ic_elearning)
                    categoryName = labelMap["elearning"].toString()

                }
                "1" -> {
                    holder.itemView.fabCourseType.backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("classroom_color")!!)
                    holder.itemView.fabCourseType.setImageResource(R.drawable.ic_classroom)
                    categoryName = labelMap["classroom"].toString()

                }
                "2" -> {
                    holder.itemView.fabCourseType.backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("webinar_color")!!)
                    holder.itemView.fabCourseType.setImageResource(R.drawable.ic_webinar)
                    categoryName = labelMap["webinar"].toString()


                }
                "3" -> {
                    holder.itemView.fabCourseType.backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("learning path color")!!)
                    holder.itemView.fabCourseType.setImageResource(R.drawable.ic_learningpath)
                    categoryName = labelMap["lear_path"].toString()

                }
            }
        }
        val myTypeface = Typeface.createFromAsset(
            context.assets,
            "font/montserrat_regular.ttf"
        )
        // Every tap builds and shows a new tooltip, anchored at the end side of the type button.
        // Its tt text is the category name captured at bind time.
        holder.itemView.fabCourseType.setOnClickListener {
            val tooltip = SimpleTooltip.Builder(context)
                .anchorView(holder.itemView.fabCourseType)
                .gravity(Gravity.END)
                .animated(false)
                .textColor(R.color.white)
                .transparentOverlay(false)
                .ignoreOverlay(true)
                .showArrow(false)
                .animated(false)
                .contentView(R.layout.layout_tooltip)
                .backgroundColor(ContextCompat.getColor(context, R.color.white))
                .transparentOverlay(false)
                .build();

            // layout_tooltip must contain a TextView with id tt; without one, the text assignment
            // below throws.
            val tt = tooltip.findViewById<TextView>(R.id.tt)
            tt.text = categoryName
            tooltip.show();

            // The same tap reads the theme mode and recolors the row. "dark_mode" gives a
            // colorLightThemeSubTextColor background, a white name and a white info icon on
            // colorDarkThemeImageBackground. Any other mode gives a white background, a black name
            // and a black icon on colorLightThemeImageBackground.
            val themeMode = SharedPreferenceUtil.getThemeMode()
            holder.itemView.courseLayout.setBackgroundColor(
                if (themeMode == "dark_mode") ContextCompat.getColor(
                    context, R.color.colorLightThemeSubTextColor
                ) else ContextCompat.getColor(context, R.color.white)
            )
            holder.itemView.txtCourseName.setTextColor(
                if (themeMode == "dark_mode") ContextCompat.getColor(
                    context,
                    R.color.white
                ) else ContextCompat.getColor(context, R.color.black)
            )
            holder.itemView.fabCourseInfo.imageTintList =
                ColorStateList.valueOf(if (themeMode == "dark_mode") ContextCompat.getColor(
                    context, R.color.white
                ) else ContextCompat.getColor(context, R.color.black))

            holder.itemView.fabCourseInfo.backgroundColor =
                ContextCompat.getColor(
                    context,
                    if (themeMode == "dark_mode") R.color.colorDarkThemeImageBackground else R.color.colorLightThemeImageBackground
                )

        }
        // Tinted with the brand color read now, not the one cached at construction.
        holder.itemView.fabCourseReenroll.backgroundTintList =
            ColorStateList.valueOf(getBrandColor())
        var progressBarPercentage = ""
        // A null percentage throws at the !! in the log call, and non-integer text throws from
        // parseInt; in both cases the catch sets "0". Example: "72" sets progress 72 and passes
        // "72", while "72.5" leaves the bar unchanged and passes "0".
        try {
            if (course.type == "3") {
                Log.e("progress bar", course.lpCourseCompletionPercentage!!.toString())
                holder.itemView.progressbarHorizontal.progress = Integer.parseInt(course.lpCourseCompletionPercentage?:"0")
                progressBarPercentage=course.lpCourseCompletionPercentage!!.toString()
            } else {
                Log.e("progress bar2 ", course.courseCompletionPercentage!!.toString())
                holder.itemView.progressbarHorizontal.progress = Integer.parseInt(course.courseCompletionPercentage?:"0")
                progressBarPercentage=course.courseCompletionPercentage!!.toString()

            }

        } catch (e: java.lang.Exception) {
            progressBarPercentage="0"

        }

        (holder.itemView.fabCourseInfo.setOnClickListener {
            myCourseAdapterListener.showCourseInfo(course,progressBarPercentage)
        })

        // Taps outside the clickable child buttons open the course.
        holder.itemView.setOnClickListener {
            myCourseAdapterListener.onCourseClicked(course)
        }

        // Loads courseThum with the colorGrayBg default options and a cross-fade. Glide's into
        // replaces any earlier load on this ImageView, so a reused view ends up showing this
        // course's image.
        Glide.with(context).applyDefaultRequestOptions(
            GlideImageHelper.getInstance().getDefaultRequestOptions(
                R.color.colorGrayBg, R.color.colorGrayBg
            )
        ).load(course.courseThum)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(holder.itemView.imgMyLearning)
        // GONE means the downloaded mark takes no space when the course isn't downloaded.
        if (course.is_downloaded == "1")
            holder.itemView.imgDownloaded.visibility = View.VISIBLE
        else holder.itemView.imgDownloaded.visibility = View.GONE
    }

    /**
     * Fills the grid card used when layoutType is 3 and listType is CARD_VIEW. It follows the same
     * steps as bindListCourse on the grid views, adds the star rating, and calls
     * bindGridReenrollButton for the status area.
     */
    private fun bindGridCourse(
        holder: CourseHolder, course: Course, position: Int,
    ) {
        holder.itemView.txtGridCourseName.text = course.name

        // Stays "" if the percentage step below fails, so showCourseInfo then receives an empty
        // string rather than the "0" that bindListCourse passes.
        var progressBarPercentage = ""
        var categoryName = ""



        Log.e("Status Value111 :", course.status.toString())
        try {
            // Same status colors and the same decimal-only matching as bindListCourse, applied to
            // progressbarGridHorizontal.
            if (course.status!!.toString() == "0.0") {
                var progressDrawable =
                    holder.itemView.progressbarGridHorizontal.progressDrawable as LayerDrawable
                (progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(
                    2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.not_started))
                )
                val progress: Drawable = progressDrawable.findDrawableByLayerId(android.R.id.progress)
                progress.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.not_started), PorterDuff.Mode.SRC_IN
                )
            } else if (course.status!!.toString() == "1.0") {
                var progressDrawable =
                    holder.itemView.progressbarGridHorizontal.progressDrawable as LayerDrawable
                (progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(
                    2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.in_progress))
                )
                val progress: Drawable = progressDrawable.findDrawableByLayerId(android.R.id.progress)
                progress.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.in_progress), PorterDuff.Mode.SRC_IN
                )
            } else if (course.status!!.toString() == "2.0") {
                var progressDrawable =
                    holder.itemView.progressbarGridHorizontal.progressDrawable as LayerDrawable
                (progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(
                    2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.completed))
                )
                val progress: Drawable = progressDrawable.findDrawableByLayerId(android.R.id.progress)
                progress.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.completed), PorterDuff.Mode.SRC_IN
                )
            } else if (course.status!!.toString() == "3.0") {
                var progressDrawable =
                    holder.itemView.progressbarGridHorizontal.progressDrawable as LayerDrawable
                (progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(
                    2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.completed))
                )
                val progress: Drawable = progressDrawable.findDrawableByLayerId(android.R.id.progress)
                progress.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.completed), PorterDuff.Mode.SRC_IN
                )
            } else if (course.status!!.toString() == "4.0") {
                var progressDrawable =
                    holder.itemView.progressbarGridHorizontal.progressDrawable as LayerDrawable
                (progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(
                    2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.not_completed))
                )
                val progress: Drawable = progressDrawable.findDrawableByLayerId(android.R.id.progress)
                progress.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.not_completed), PorterDuff.Mode.SRC_IN
                )
            } else if (course.status!!.toString() == "5.0") {
                var progressDrawable =
                    holder.itemView.progressbarGridHorizontal.progressDrawable as LayerDrawable
                (progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(
                    2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.in_evaluation))
                )
                val progress: Drawable = progressDrawable.findDrawableByLayerId(android.R.id.progress)
                progress.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.in_evaluation), PorterDuff.Mode.SRC_IN
                )
            }
            else if (course.status!!.toString() == "6.0") {
                var progressDrawable =
                    holder.itemView.progressbarGridHorizontal.progressDrawable as LayerDrawable
                (progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(
                    2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.not_completed))
                )
                val progress: Drawable = progressDrawable.findDrawableByLayerId(android.R.id.progress)
                progress.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.not_completed), PorterDuff.Mode.SRC_IN
                )
            }

        } catch (e: Exception) {

        }

        // A null percentage throws at the !! in the log call before the progress is set. The bar
        // then keeps its old value and progressBarPercentage stays empty. Example: "40" sets 40
        // and passes "40".
        try {
            if (course.type == "3") {
                Log.e("progress bar",course.lpCourseCompletionPercentage!!.toString())
                holder.itemView.progressbarGridHorizontal.progress = Integer.parseInt(course.lpCourseCompletionPercentage?:"0")
                progressBarPercentage=course.lpCourseCompletionPercentage!!.toString()
            } else {
                Log.e("progress bar2 ",course.courseCompletionPercentage!!.toString())
                holder.itemView.progressbarGridHorizontal.progress = Integer.parseInt(course.courseCompletionPercentage?:"0")
                progressBarPercentage=course.courseCompletionPercentage!!.toString()

            }

        } catch (e: Exception) {

        }
        // Colors, icons and labels match bindListCourse. An unmatched type leaves categoryName
        // empty and keeps the layout's tint and icon on the button.
        if (course.type != null) {
            when (course.type) {
                "0" -> {
                    holder.itemView.fabGridCourseType.backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("elearning_color")!!)
                    holder.itemView.fabGridCourseType.setImageResource(R.drawable.ic_elearning)
                    categoryName = labelMap["elearning"].toString()

                }
                "1" -> {
                    holder.itemView.fabGridCourseType.backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("classroom_color")!!)
                    holder.itemView.fabGridCourseType.setImageResource(R.drawable.ic_classroom)
                    categoryName = labelMap["classroom"].toString()

                }
                "2" -> {
                    holder.itemView.fabGridCourseType.backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("webinar_color")!!)
                    holder.itemView.fabGridCourseType.setImageResource(R.drawable.ic_webinar)
                    categoryName = labelMap["webinar"].toString()


                }
                "3" -> {
                    holder.itemView.fabGridCourseType.backgroundTintList =ColorStateList.valueOf(SharedPreferenceUtil.getInt("learning path color")!!)
                    holder.itemView.fabGridCourseType.setImageResource(R.drawable.ic_learningpath)
                    categoryName = labelMap["lear_path"].toString()

                }
            }
        }
        // Runs before the listeners below; it resets the status area and re-enroll button and then
        // sets them for this course.
        bindGridReenrollButton(holder, course, position)
        val myTypeface = Typeface.createFromAsset(
            context.assets,
            "font/montserrat_regular.ttf"
        )
        // Besides the tooltip, a tap recolors gridCourseLayout and the info button by theme mode.
        // Unlike bindListCourse, it leaves the course name's color alone.
        holder.itemView.fabGridCourseType.setOnClickListener {
            val tooltip = SimpleTooltip.Builder(context)
                .anchorView(holder.itemView.fabGridCourseType)
                .gravity(Gravity.END)
                .animated(false)
                .textColor(R.color.white)
                .transparentOverlay(false)
                .ignoreOverlay(true)
                .showArrow(false)
                .animated(false)
                .contentView(R.layout.layout_tooltip)
                .backgroundColor(ContextCompat.getColor(context, R.color.white))
                .transparentOverlay(false)
                .build();

            val tt = tooltip.findViewById<TextView>(R.id.tt)
            tt.text = categoryName
            tooltip.show();
            val themeMode = SharedPreferenceUtil.getThemeMode()
            holder.itemView.gridCourseLayout.setBackgroundColor(
                if (themeMode == "dark_mode") ContextCompat.getColor(
                    context,
                    R.color.colorLightThemeSubTextColor
                ) else ContextCompat.getColor(context, R.color.white)
            )
            holder.itemView.fabGridCourseInfo.imageTintList = ColorStateList.valueOf(
                if (themeMode == "dark_mode") ContextCompat.getColor(
                    context,
                    R.color.white
                ) else ContextCompat.getColor(
                    context,
                    R.color.black
                )
            )
            holder.itemView.fabGridCourseInfo.backgroundColor =
                ContextCompat.getColor(
                    context,
                    if (themeMode == "dark_mode") R.color.colorDarkThemeImageBackground else R.color.colorLightThemeImageBackground
                )
        }
        // The brand color is read at bind time; bindGridReenrollButton decides this button's
        // visibility.
        holder.itemView.fabGridCourseReenroll.backgroundTintList = ColorStateList.valueOf(getBrandColor())

        // showCourseInfo receives whatever the percentage step left: the parsed text or an empty
        // string.
        holder.itemView.fabGridCourseInfo.setOnClickListener {
            myCourseAdapterListener.showCourseInfo(course,progressBarPercentage)
        }

        // Taps outside the clickable child buttons open the course.
        holder.itemView.setOnClickListener {
            myCourseAdapterListener.onCourseClicked(course)
        }



        Glide.with(context).applyDefaultRequestOptions(
            GlideImageHelper.getInstance().getDefaultRequestOptions(
                R.color.colorGrayBg, R.color.colorGrayBg
            )
        ).load(course.courseThum)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(holder.itemView.imgGridMyLearning)
        // Any exception here leaves the downloaded mark as the view already had it.
        try {
            if (course.is_downloaded == "1")
                holder.itemView.imgGridDownloaded.visibility = View.VISIBLE
            else holder.itemView.imgGridDownloaded.visibility = View.GONE
        }catch (e:java.lang.Exception){}
        // Stars show only when wantToRateCourse converts to a positive Int and rating is positive.
        // Example: wantToRateCourse 1 with rating 4 shows 4 of 5 stars. A 0 hides the bar, and so
        // does a null in either field or a wantToRateCourse that toInt can't convert, through the
        // catch.
        try {
            if(course.wantToRateCourse!!.toInt() > 0 && course.rating!! > 0){
                holder.itemView.rbCourseRating.numStars = 5
                holder.itemView.rbCourseRating.rating=(course.rating)!!.toFloat()
                Log.e("Course Rating",course.rating.toString())
                holder.itemView.rbCourseRating.visibility = View.VISIBLE
            }
            else
                holder.itemView.rbCourseRating.visibility = View.GONE
        }catch (e:java.lang.Exception){
            holder.itemView.rbCourseRating.visibility = View.GONE
        }



    }

    /**
     * Fills the course list row. onBindViewHolder reaches it for layoutType 3 without CARD_VIEW,
     * and for other layout types with LIST_VIEW. It works like bindGridCourse on the list-row
     * views, but its status test accepts both the plain and the decimal forms.
     */
    private fun bindCourseListItem(
        holder: CourseHolder,
        course: Course,
        position: Int
    ) {
        holder.itemView.txtCourseNameCourseListView.text = course.name

        var categoryName: String? = ""
        var progressBarPercentage = ""
        Log.e("Status Value111 :", course.status.toString())
        try {
            // Example: a String "1" and a number whose text is "1.0" both give in_progress. The
            // color for each status is the same as in bindListCourse.
            if (course.status!!.toString() == "0" || course.status!!.toString() == "0.0") {
                var progressDrawable =
                    holder.itemView.progressbarCourseHorizontal.progressDrawable as LayerDrawable
                (progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(
                    2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.not_started))
                )
                val progress: Drawable = progressDrawable.findDrawableByLayerId(android.R.id.progress)
                progress.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.not_started), PorterDuff.Mode.SRC_IN
                )
            } else if (course.status!!.toString() == "1" || course.status!!.toString() == "1.0") {
                var progressDrawable =
                    holder.itemView.progressbarCourseHorizontal.progressDrawable as LayerDrawable
                (progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(
                    2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.in_progress))
                )
                val progress: Drawable = progressDrawable.findDrawableByLayerId(android.R.id.progress)
                progress.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.in_progress), PorterDuff.Mode.SRC_IN
                )
            } else if (course.status!!.toString() == "2" || course.status!!.toString() == "2.0") {
                var progressDrawable =
                    holder.itemView.progressbarCourseHorizontal.progressDrawable as LayerDrawable
                (progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(
                    2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.completed))
                )
                val progress: Drawable = progressDrawable.findDrawableByLayerId(android.R.id.progress)
                progress.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.completed), PorterDuff.Mode.SRC_IN
                )
            } else if (course.status!!.toString() == "3" || course.status!!.toString() == "3.0") {
                var progressDrawable =
                    holder.itemView.progressbarCourseHorizontal.progressDrawable as LayerDrawable
                (progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(
                    2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.completed))
                )
                val progress: Drawable = progressDrawable.findDrawableByLayerId(android.R.id.progress)
                progress.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.completed), PorterDuff.Mode.SRC_IN
                )
            } else if (course.status!!.toString() == "4" || course.status!!.toString() == "4.0") {
                var progressDrawable =
                    holder.itemView.progressbarCourseHorizontal.progressDrawable as LayerDrawable
                (progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(
                    2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.not_completed))
                )
                val progress: Drawable = progressDrawable.findDrawableByLayerId(android.R.id.progress)
                progress.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.not_completed), PorterDuff.Mode.SRC_IN
                )
            } else if (course.status!!.toString() == "5" || course.status!!.toString() == "5.0") {
                var progressDrawable =
                    holder.itemView.progressbarCourseHorizontal.progressDrawable as LayerDrawable
                (progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(
                    2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.in_evaluation))
                )
                val progress: Drawable = progressDrawable.findDrawableByLayerId(android.R.id.progress)
                progress.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.in_evaluation), PorterDuff.Mode.SRC_IN
                )
            }
            else if (course.status!!.toString() == "6" || course.status!!.toString() == "6.0") {
                var progressDrawable =
                    holder.itemView.progressbarCourseHorizontal.progressDrawable as LayerDrawable
                (progressDrawable.findDrawableByLayerId(android.R.id.background) as GradientDrawable).setStroke(
                    2, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.not_completed))
                )
                val progress: Drawable = progressDrawable.findDrawableByLayerId(android.R.id.progress)
                progress.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.not_completed), PorterDuff.Mode.SRC_IN
                )
            }

        } catch (e: Exception) {

        }

        // Same failure rule as bindGridCourse: a null percentage leaves the bar unchanged and
        // progressBarPercentage empty.
        try {
            if (course.type == "3") {
                Log.e("progress bar", course.lpCourseCompletionPercentage!!.toString())
                holder.itemView.progressbarCourseHorizontal.progress =  Integer.parseInt(course.lpCourseCompletionPercentage?:"0")
                progressBarPercentage=course.lpCourseCompletionPercentage!!.toString()
            } else {
                Log.e("progress bar2 ", course.courseCompletionPercentage!!.toString())
                holder.itemView.progressbarCourseHorizontal.progress = Integer.parseInt(course.courseCompletionPercentage?:"0")
                progressBarPercentage=course.courseCompletionPercentage!!.toString()

            }

        } catch (e: Exception) {
        }

        if (course.type != null) {
            when (course.type) {
                "0" -> {
                    holder.itemView.fabCourseTypeCourseListView.backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("elearning_color")!!)
                    holder.itemView.fabCourseTypeCourseListView.setImageResource(R.drawable.ic_elearning)
                    categoryName = labelMap["elearning"].toString()

                }
                "1" -> {
                    holder.itemView.fabCourseTypeCourseListView.backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("classroom_color")!!)
                    holder.itemView.fabCourseTypeCourseListView.setImageResource(R.drawable.ic_classroom)
                    categoryName = labelMap["classroom"].toString()

                }
                "2" -> {
                    holder.itemView.fabCourseTypeCourseListView.backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("webinar_color")!!)
                    holder.itemView.fabCourseTypeCourseListView.setImageResource(R.drawable.ic_webinar)
                    categoryName = labelMap["webinar"].toString()


                }
                "3" -> {
                    holder.itemView.fabCourseTypeCourseListView.backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("learning path color")!!)
                    holder.itemView.fabCourseTypeCourseListView.setImageResource(R.drawable.ic_learningpath)
                    categoryName = labelMap["lear_path"].toString()

                }
            }
        }

        // Decides the re-enroll button's visibility and tap action; this method only tints the
        // button further down.
        bindCourseListReenroll(holder, course, position)

        val myTypeface = Typeface.createFromAsset(
            context.assets,
            "font/montserrat_regular.ttf"
        )
        holder.itemView.fabCourseTypeCourseListView.setOnClickListener {
            val tooltip = SimpleTooltip.Builder(context)
                .anchorView(holder.itemView.fabCourseTypeCourseListView)
                .gravity(Gravity.END)
                .animated(false)
                .textColor(R.color.white)
                .transparentOverlay(false)
                .ignoreOverlay(true)
                .showArrow(false)
                .animated(false)
                .contentView(R.layout.layout_tooltip)
                .backgroundColor(ContextCompat.getColor(context, R.color.white))
                .transparentOverlay(false)
                .build();

            val tt = tooltip.findViewById<TextView>(R.id.tt)
            tt.text = categoryName
            tooltip.show();
            // Recolors layoutCourseList and the info button but not the course name, as the grid
            // card does.
            val themeMode = SharedPreferenceUtil.getThemeMode()
            holder.itemView.layoutCourseList.setBackgroundColor(
                if (themeMode == "dark_mode") ContextCompat.getColor(
                    context, R.color.colorLightThemeSubTextColor
                ) else ContextCompat.getColor(context, R.color.white)
            )
            holder.itemView.fabCourseInfoCourseListView.imageTintList = ColorStateList.valueOf(
                if (themeMode == "dark_mode") ContextCompat.getColor(
                    context,
                    R.color.white
                ) else ContextCompat.getColor(
                    context,
                    R.color.black
                )
            )
            holder.itemView.fabCourseInfoCourseListView.backgroundColor =
                ContextCompat.getColor(
                    context,
                    if (themeMode == "dark_mode") R.color.colorDarkThemeImageBackground else R.color.colorLightThemeImageBackground
                )
        }

        // Uses the brandColor cached at construction, whereas the grid and view-type-1 buttons
        // read the brand color again at bind time.
        holder.itemView.fabCourseListReenroll.backgroundTintList = ColorStateList.valueOf(brandColor)

        // The listener receives the parsed percentage text, or an empty string if parsing failed.
        holder.itemView.fabCourseInfoCourseListView.setOnClickListener {
            myCourseAdapterListener.showCourseInfo(course,progressBarPercentage)
        }

        holder.itemView.setOnClickListener {
            myCourseAdapterListener.onCourseClicked(course)
        }



        Glide.with(context).applyDefaultRequestOptions(
            GlideImageHelper.getInstance().getDefaultRequestOptions(
                R.color.colorGrayBg, R.color.colorGrayBg
            )
        ).load(course.courseThum)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(holder.itemView.imgCourseListView)
        // Any exception here leaves the downloaded mark as the view already had it.
        try {
            if (course.is_downloaded == "1")
                holder.itemView.imgDownloadedCourseListView.visibility = View.VISIBLE
            else holder.itemView.imgDownloadedCourseListView.visibility = View.GONE
        }catch (e:java.lang.Exception){}
        // Same rating rule as the grid card, except that a thrown exception leaves the rating
        // bar's visibility unchanged instead of hiding it.
        try {
            if(course.wantToRateCourse!!.toInt() > 0 && course.rating!! > 0){
                holder.itemView.rbCourseRatingList.numStars = 5
                holder.itemView.rbCourseRatingList.rating=(course.rating)!!.toFloat()
                Log.e("Course Rating",course.rating.toString())
                holder.itemView.rbCourseRatingList.visibility = View.VISIBLE
            }
            else
                holder.itemView.rbCourseRatingList.visibility = View.GONE
        }catch (e:java.lang.Exception){

        }



    }

    /**
     * The button becomes visible and tappable only when btnStatus is 1 or 3, status is 2 or 3 in
     * either text form, reenroll is "1", and listType is LIST_VIEW. A null btnStatus, or any value
     * other than 1 or 3, hides it. If btnStatus is 1 or 3 but status or reenroll doesn't qualify,
     * visibility isn't touched, so the view keeps whatever visibility it already had.
     */
    private fun bindCourseListReenroll(
        holder: CourseHolder,
        course: Course,
        position: Int
    ) {
        if (course.btnStatus != null) {
            if (course.btnStatus == 1 || course.btnStatus == 3) {
                // status is tested first by String equality and then by its text, so both "2" and
                // a number whose text is "2.0" qualify.
                if (course.status == "2" || course.status == "3") {
                    if (course.reenroll == "1") {
                        LIST_TYPE = listType
                        if (LIST_TYPE == LIST_VIEW) {
                            holder.itemView.fabCourseListReenroll.visibility = View.VISIBLE
                            holder.itemView.fabCourseListReenroll.setOnClickListener {
                                if(isInternetAvailable(context as BaseActivity))
                                myCourseAdapterListener.enrollButtonClicked(course, position)
                                else (context as BaseActivity).showMessage(labelMap["functionality_not_available"]!!)
                            }
                        } else {
                            // With any listType other than LIST_VIEW the button stays hidden,
                            // though its tap listener is still set.
                            holder.itemView.fabCourseListReenroll.visibility = View.INVISIBLE
                            holder.itemView.fabCourseListReenroll.setOnClickListener {
                                if(isInternetAvailable(context as BaseActivity))
                                myCourseAdapterListener.enrollButtonClicked(course, position)
                                else (context as BaseActivity).showMessage(labelMap["functionality_not_available"]!!)
                            }
                        }
                    }
                } else if (course.status.toString() == "2.0" || course.status.toString() == "3.0") {
                    // Example: btnStatus 3, a numeric status 3.0, reenroll "1" and listType 1 fail
                    // the String test above but pass this one, so the button shows.
                    if (course.reenroll == "1") {
                        LIST_TYPE = listType
                        if (LIST_TYPE == LIST_VIEW) {
                            holder.itemView.fabCourseListReenroll.visibility = View.VISIBLE
                            holder.itemView.fabCourseListReenroll.setOnClickListener {
                                if(isInternetAvailable(context as BaseActivity))
                                myCourseAdapterListener.enrollButtonClicked(course, position)
                                else (context as BaseActivity).showMessage(labelMap["functionality_not_available"]!!)
                            }
                        } else {
                            holder.itemView.fabCourseListReenroll.visibility = View.INVISIBLE
                            holder.itemView.fabCourseListReenroll.setOnClickListener {
                                if(isInternetAvailable(context as BaseActivity))
                                myCourseAdapterListener.enrollButtonClicked(course, position)
                                else (context as BaseActivity).showMessage(labelMap["functionality_not_available"]!!)
                            }
                        }
                    }
                }
            } else {
                LIST_TYPE = listType
                holder.itemView.fabCourseListReenroll.visibility = View.INVISIBLE
            }
        } else {
            LIST_TYPE = listType
            holder.itemView.fabCourseListReenroll.visibility = View.INVISIBLE
        }
    }

    /**
     * A qualifying course has btnStatus 1 or 3, status 2 or 3, and reenroll "1". For such a course
     * the grid re-enroll button is shown and the status image switches to the re-enroll icon. With
     * a null or other btnStatus, the status layout and its text are removed with GONE and the
     * button is hidden. If btnStatus is 1 or 3 but the other tests fail, the card keeps the new
     * card's state set first: status area shown, button hidden.
     */
    private fun bindGridReenrollButton(holder: CourseHolder, course: Course, position: Int) {
        // A recycled card starts as a new one: status area shown, no re-enroll button or icon.
        holder.itemView.layoutCourseStatus.visibility = View.VISIBLE
        holder.itemView.txtCourseStatus.visibility = View.VISIBLE
        holder.itemView.fabGridCourseReenroll.visibility = View.INVISIBLE
        holder.itemView.imgCourseStatus.setImageDrawable(null)
        if (course.btnStatus != null) {
            if (course.btnStatus == 1 || course.btnStatus == 3) {
                // status is tested first by String equality and then by its text, so both "3" and
                // a number whose text is "3.0" qualify.
                if (course.status == "2" || course.status == "3") {
                    if (course.reenroll == "1") {
                        LIST_TYPE = listType
                        // bindGridCourse is the only caller, and it runs only when listType is
                        // CARD_VIEW, so this test holds there.
                        if (LIST_TYPE == CARD_VIEW) {
                            holder.itemView.fabGridCourseReenroll.visibility = View.VISIBLE
                            // Only a qualifying course sets this icon; on every other path,
                            // imgCourseStatus stays empty from the reset above.
                            holder.itemView.imgCourseStatus.setImageResource(R.drawable.ic_renroll)
                            holder.itemView.fabGridCourseReenroll.setOnClickListener {
                                if (isInternetAvailable(context as BaseActivity)) myCourseAdapterListener.enrollButtonClicked(
                                    course,
                                    position
                                ) else (context as BaseActivity).showMessage(
                                    labelMap["functionality_not_available"]!!
                                )

                            }
                        } else {
                            holder.itemView.fabCourseListReenroll.visibility = View.INVISIBLE
                            holder.itemView.fabCourseListReenroll.setOnClickListener {
                                if (isInternetAvailable(context as BaseActivity)) myCourseAdapterListener.enrollButtonClicked(
                                    course,
                                    position
                                ) else (context as BaseActivity).showMessage(
                                    labelMap["functionality_not_available"]!!
                                )

                            }
                        }

                    }
                } else if (course.status.toString() == "2.0" || course.status.toString() == "3.0") {
                    if (course.reenroll == "1") {
                        LIST_TYPE = listType
                        if (LIST_TYPE == CARD_VIEW) {
                            holder.itemView.fabGridCourseReenroll.visibility = View.VISIBLE
                            holder.itemView.imgCourseStatus.setImageResource(R.drawable.ic_renroll)
                            holder.itemView.fabGridCourseReenroll.setOnClickListener {
                                if (isInternetAvailable(context as BaseActivity)) myCourseAdapterListener.enrollButtonClicked(
                                    course,
                                    position
                                ) else (context as BaseActivity).showMessage(
                                    labelMap["functionality_not_available"]!!
                                )

                            }
                        } else {
                            holder.itemView.fabCourseListReenroll.visibility = View.INVISIBLE
                            holder.itemView.fabCourseListReenroll.setOnClickListener {
                                if (isInternetAvailable(context as BaseActivity)) myCourseAdapterListener.enrollButtonClicked(
                                    course,
                                    position
                                ) else (context as BaseActivity).showMessage(
                                    labelMap["functionality_not_available"]!!
                                )

                            }
                        }

                    }
                }

            } else {
                LIST_TYPE = listType
                if (LIST_TYPE == CARD_VIEW) {
                    // GONE removes the status area from the card's layout, whereas INVISIBLE would
                    // keep its space.
                    holder.itemView.layoutCourseStatus.visibility = View.GONE
                    holder.itemView.txtCourseStatus.visibility = View.GONE
                    holder.itemView.fabGridCourseReenroll.visibility = View.INVISIBLE
                } else {
                    holder.itemView.fabCourseListReenroll.visibility = View.INVISIBLE
                }
            }

        } else {
            LIST_TYPE = listType
            if (LIST_TYPE == CARD_VIEW) {
                // A null btnStatus gets the same treatment as an unmatched one: the status area
                // and its text go, and the button stays hidden.
                holder.itemView.layoutCourseStatus.visibility = View.GONE
                holder.itemView.txtCourseStatus.visibility = View.GONE
                holder.itemView.fabGridCourseReenroll.visibility = View.INVISIBLE
            } else {
                holder.itemView.fabCourseListReenroll.visibility = View.INVISIBLE
            }
        }

    }

    /**
     * Holds only the inflated row view. Every binder reaches child views by id through the kotlinx
     * synthetic extensions on itemView, so a binder run against the wrong layout finds null views.
     */
    class CourseHolder(courseView: View) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(courseView)

    /**
     * Callbacks for user actions; the adapter only calls them and does no navigation or enrollment
     * itself.
     */
    interface MyCourseAdapterListener {
        /**
         * Also receives see-all entries, which carry addSeeAllView true.
         */
        fun onCourseClicked(course: Course)
        /**
         * position is the adapter position at bind time, captured by the click listener.
         */
        fun enrollButtonClicked(course: Course, position: Int)
        /**
         * Called when btnStatus is 3 and the course type is neither "1" nor "2", and only in rows
         * bound by bindMyCourseItem.
         */
        fun showAdminRequestDialog(course: Course)
        /**
         * progressBarPercentage is the text the bar was parsed from. When parsing fails it is "0"
         * or "", depending on which binder built the row.
         */
        fun showCourseInfo(course: Course,progressBarPercentage:String)
    }


}
