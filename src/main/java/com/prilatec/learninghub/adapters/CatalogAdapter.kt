/*
 * Binds a list of catalog courses into a RecyclerView, either as grid cards or as list rows,
 * depending on whether listType is 2. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills in the name, the price, a Glide-loaded thumbnail, a status button, a
 * course-type button and a rating bar. Button clicks go to private handlers. These check
 * connectivity through the hosting BaseActivity and then pass the course to
 * CatalogAdapterListener. All visible labels come from labelMap by string key. Binding also copies
 * the status button's final text back into course.courseStatus, so the status button must be bound
 * before that read.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.models.catalog.CatalogCourse
import com.prilatec.learninghub.utils.GlideImageHelper
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.brandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.prilatec.learninghub.utils.showMessage
import com.google.android.material.floatingactionbutton.FloatingActionButton

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip

import kotlinx.android.synthetic.main.item_catalog_list_new_theme_list_view_layout.view.*
import kotlinx.android.synthetic.main.item_new_theme_catalog_grid_layout.view.*

import java.util.HashMap

/**
 * An adapter for catalog courses shown as cards or as a list
 */

class CatalogAdapter(
    private val context: Context,
    private val labelMap: HashMap<String, String>,
    private val courseList: MutableList<CatalogCourse>,
    private var listType: Int,
    private val catalogAdapterListener: CatalogAdapterListener
) : RecyclerView.Adapter<CatalogAdapter.CourseHolder>() {

    /**
     * Declares no fields of its own. Every bind reaches its views through the synthetic layout
     * accessors or through findViewById on itemView.
     */
    inner class CourseHolder(courseView: View) : RecyclerView.ViewHolder(courseView)
    /**
     * Set from listType each time a holder is created, and read only inside onCreateViewHolder.
     */
    var LIST_TYPE = 0
    /**
     * Both constants are compared against listType and are also returned as view types. Only 2
     * selects the card layout.
     */
    val CARD_VIEW = 2
    val LIST_VIEW = 1

    /**
     * The adapter keeps the caller's list reference, so additions or removals show only after the
     * usual RecyclerView notify calls.
     */
    override fun getItemCount(): Int = courseList.size

    /**
     * listType 2 is reported as CARD_VIEW. Every other value, including 0, is reported as
     * LIST_VIEW.
     */
    override fun getItemViewType(position: Int): Int {
        return if (listType != CARD_VIEW) {
            LIST_VIEW
        } else {
            CARD_VIEW
        }
    }

    /**
     * Both branches follow the same steps: name, price, click wiring, thumbnail, status, type and
     * rating. They differ only in the view ids they use, so a change to one layout's binding
     * usually needs the same change in the other.
     */
    override fun onBindViewHolder(holder: CourseHolder, position: Int) {

        // Holders are never returned to the recycled pool, so each bind works on freshly inflated
        // views. Branches that change state without resetting it rely on this, for example the
        // disabled status texts or a rating bar set to GONE.
        holder.setIsRecyclable(false)
        if (holder.itemViewType == CARD_VIEW) {
            val course = courseList[position]

            val myIcon = ContextCompat.getDrawable(context, R.drawable.my_arrow_ic)!!
            myIcon.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.colorPrimaryDark
                ), PorterDuff.Mode.SRC_IN
            )
            val courseInfoIcon = ContextCompat.getDrawable(context, R.drawable.course_info_ic)!!
            courseInfoIcon.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.colorPrimaryDark
                ), PorterDuff.Mode.SRC_IN
            )


            holder.itemView.txtCourseName.text = course.name
            // The enroll area takes the brand color as a tint on its background drawable and is
            // always shown.
            holder.itemView.layoutEnroll.background.setTint(brandColor)
            holder.itemView.layoutEnroll.visibility = View.VISIBLE

            // equals on the string is null-safe, so a null sellCourse hides the cost. Only "1"
            // shows the price, parsed as HTML. A null price leaves the text empty.
            if (course.sellCourse.equals("1")) {
                holder.itemView.layoutCost.visibility = View.VISIBLE
                holder.itemView.txtCost.text =
                    course.price?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }
            } else {
                holder.itemView.layoutCost.visibility = View.GONE
            }

            holder.itemView.fabCourseInfo.setOnClickListener {
                onGridInfoClick(course)
            }
            holder.itemView.imgCatalog.setOnClickListener {
                onGridCourseClick(course)
            }
            // Both arguments to the default options are the gray background color. The thumbnail
            // fades in over that color.
            Glide.with(context).applyDefaultRequestOptions(
                GlideImageHelper.instance
                    .getDefaultRequestOptions(R.color.colorGrayBg, R.color.colorGrayBg)
            )
                .load(course.courseThum)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.itemView.imgCatalog)

            // This must run before courseStatus is copied on the next lines, because that copy
            // reads the label this call writes. The flag is true only when enrollment is exactly
            // "0".
            bindStatusButton(
                holder,
                course,
                course.enrollment == "0"
            )
            // Set course status
            course.courseStatus = holder.itemView.txtEnroll.text.toString()
            // Returns the localized type label, or "" for an unknown type. The type button's
            // tooltip shows that text.
            val courseType =
                bindCourseType(
                    holder,
                    course.type,
                    R.id.fabCourseType
                )
            holder.itemView.fabCourseType.setOnClickListener {
                onGridTypeClick(holder, courseType)
            }
            bindRating(holder, course, R.id.rbCourseRating)
        } else {
            // List-row variant of the branch above. It uses the CatalogListView ids and the
            // rbCourseRatingList rating bar.
            val course = courseList[position]

            val myIcon = ContextCompat.getDrawable(context, R.drawable.my_arrow_ic)!!
            myIcon.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.colorPrimaryDark
                ), PorterDuff.Mode.SRC_IN
            )
            val courseInfoIcon = ContextCompat.getDrawable(context, R.drawable.course_info_ic)!!
            courseInfoIcon.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(
                    context,
                    R.color.colorPrimaryDark
                ), PorterDuff.Mode.SRC_IN
            )

            holder.itemView.txtCourseNameCatalogListView.text = course.name
            holder.itemView.layoutEnrollCatalogListVew.background.setTint(brandColor)
            holder.itemView.layoutEnrollCatalogListVew.visibility = View.VISIBLE

            if (course.sellCourse.equals("1")) {
                holder.itemView.layoutCostCatalogListView.visibility = View.VISIBLE
                holder.itemView.txtCostCatalogListView.text =
                    course.price?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }
            } else {
                holder.itemView.layoutCostCatalogListView.visibility = View.GONE
            }

            holder.itemView.fabCourseInfoCatalogListView.setOnClickListener {
                onListInfoClick(
                    course
                )
            }
            holder.itemView.imgCatalogListView.setOnClickListener {
                onListCourseClick(
                    course
                )
            }

            // As in the grid branch, this call must come before course.courseStatus is read from
            // txtEnrollCatalogListView.
            bindStatusButton(holder, course, course.enrollment == "0")
            // Set course status
            course.courseStatus = holder.itemView.txtEnrollCatalogListView.text.toString()
            val courseType =
                bindCourseType(
                    holder,
                    course.type,
                    R.id.fabCourseTypeCatalogListView
                )
            holder.itemView.fabCourseTypeCatalogListView.setOnClickListener {
                onListTypeClick(
                    holder,
                    courseType
                )
            }
            Glide.with(context).applyDefaultRequestOptions(
                GlideImageHelper.instance
                    .getDefaultRequestOptions(R.color.colorGrayBg, R.color.colorGrayBg)
            )
                .load(course.courseThum)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.itemView.imgCatalogListView)
            bindRating(holder, course, R.id.rbCourseRatingList)
        }
    }

    /**
     * The viewType argument is ignored. The layout is chosen from listType, the same value
     * getItemViewType reads, so the two always agree.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseHolder {
        LIST_TYPE = listType
        return if (LIST_TYPE == CARD_VIEW) {
            CourseHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_new_theme_catalog_grid_layout, parent, false)
            )
        } else {
            CourseHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_catalog_list_new_theme_list_view_layout, parent, false)
            )
        }
    }

    /**
     * SRC_IN keeps the drawable's shape (its alpha) and replaces every visible pixel with white,
     * so icons of any color come out as white glyphs on the tinted button.
     */
    private fun tintAndSetIcon(drawable: Int, imgEnroll: ImageView) {
        val myIcon =
            ContextCompat.getDrawable(context, drawable)!!
        myIcon.colorFilter = PorterDuffColorFilter(
            ContextCompat.getColor(context, R.color.white),
            PorterDuff.Mode.SRC_IN
        )
        imgEnroll.setImageDrawable(myIcon)
    }

    // By default enroll button
    private fun bindEnrollButton(holder: CourseHolder, course: CatalogCourse) {
        // Used for btnStatus 1 when enrollment is "0", and for any btnStatus outside 0 to 5.
        // Clicking leads to the assign handlers, not the enroll handlers.
        val isGrid = listType == CARD_VIEW

        // A missing "self_assign" key sets null text, which shows as an empty label.
        holder.itemView.findViewById<TextView>(if (isGrid) R.id.txtEnroll else R.id.txtEnrollCatalogListView).apply {
            text = labelMap["self_assign"]
            setOnClickListener {
                if (isGrid) onGridAssignClick(course) else onListAssignClick(course)
            }
        }

        val imgResId = if (isGrid) R.id.imgEnroll else R.id.imgEnrollCatalogListView
        tintAndSetIcon(R.drawable.ic_enroll, holder.itemView.findViewById(imgResId))
    }

    // Common for btnStatus 2 and 5
    private fun showDisabledStatus(
        textView: TextView,
        imgView: ImageView,
        text: String?,
        icon: Int
    ) {
        // Statuses 2 and 5 keep the label and icon but dim the text to half opacity and make it
        // non-clickable. No click listener is attached here.
        textView.text = text
        textView.isClickable = false
        textView.alpha = 0.5f
        tintAndSetIcon(icon, imgView)
    }

    // Primary binder
    private fun bindStatusButton(
        holder: CourseHolder,
        course: CatalogCourse,
        isEnrollmentFalse: Boolean
    ) {
        // Maps btnStatus to label, icon and click action. For example, btnStatus 1 with enrollment
        // "3" gives the "request" label wired to the enroll handlers. btnStatus 1 with enrollment
        // "0" gives the self-assign button instead.
        val isGrid = listType == CARD_VIEW
        val textView =
            holder.itemView.findViewById<TextView>(if (isGrid) R.id.txtEnroll else R.id.txtEnrollCatalogListView)
        val imgView =
            holder.itemView.findViewById<ImageView>(if (isGrid) R.id.imgEnroll else R.id.imgEnrollCatalogListView)

        when (course.btnStatus) {
            0 -> {
                textView.text = labelMap["closed"]
                // Closed courses are disabled with isEnabled, unlike statuses 2 and 5, which use
                // isClickable and reduced alpha.
                textView.isEnabled = false
                tintAndSetIcon(R.drawable.ic_close, imgView)
            }

            1 -> {
                if (!isEnrollmentFalse) {
                    textView.text = labelMap["request"]
                    textView.setOnClickListener {
                        if (isGrid) onGridEnrollClick(course) else onListEnrollClick(course)
                    }
                    tintAndSetIcon(R.drawable.ic_request, imgView)
                } else {
                    bindEnrollButton(holder, course)
                }
            }

            2 -> showDisabledStatus(
                textView,
                imgView,
                labelMap["pending_approval"],
                R.drawable.ic_pending
            )

            // Statuses 3 and 4 show the same label and icon. They differ only in which handler
            // runs, and every buy-now handler shows the same note.
            3 -> {
                textView.text = labelMap["buy_now"]
                textView.setOnClickListener {
                    if (isGrid) onBuyNowButtonClick() else onBuyNowListClick()
                }
                tintAndSetIcon(R.drawable.ic_buy_now, imgView)
            }

            4 -> {
                textView.text = labelMap["buy_now"]
                textView.setOnClickListener {
                    if (isGrid) onBuyNowGridOverlayClick() else onBuyNowListOverlayClick()
                }
                tintAndSetIcon(R.drawable.ic_buy_now, imgView)
            }

            5 -> showDisabledStatus(
                textView,
                imgView,
                labelMap["in_waitlist"],
                R.drawable.ic_waitlist
            )

            else -> bindEnrollButton(holder, course)
        }
    }

    // A method show hide rating bar
    private fun bindRating(
        holder: CourseHolder,
        course: CatalogCourse,
        rating_view: Int
    ) {
        // Any exception in this block is swallowed. A null or non-numeric wantToRateCourse, or a
        // null rating, leaves the bar with whatever visibility the layout gives it. For example,
        // wantToRateCourse "1" with rating 4 shows 4 of 5 stars, and wantToRateCourse "0" hides
        // the bar.
        try {
            if (course.wantToRateCourse!!.toInt() > 0 && course.rating!! > 0) {
                // Set number of stars
                holder.itemView.findViewById<AppCompatRatingBar>(rating_view).numStars = 5
                // Set rating
                holder.itemView.findViewById<AppCompatRatingBar>(rating_view).rating =
                    course.rating!!.toFloat()
                // Logs the rating at error level every time a rated course is bound.
                Log.e("Catalog Rating", course.rating.toString())
                // Making rating bar visible in case it was previously hidden because of not rated
                holder.itemView.findViewById<AppCompatRatingBar>(rating_view).visibility =
                    View.VISIBLE
            } else {
                holder.itemView.findViewById<AppCompatRatingBar>(rating_view).visibility =
                    View.GONE
            }
        } catch (e: Exception) {
        }
    }

    // A method to set the course type and colors
    private fun bindCourseType(
        holder: CourseHolder,
        type: String?,
        fabTypeId: Int
    ): String {
        // Tints the type button with a color stored in shared preferences under a per-type key,
        // sets the type icon, and returns the label. A missing labelMap key becomes the text
        // "null" through toString.
        var courseType = ""

        // Any other type, including null, leaves the button as inflated and returns "".
        when (type) {
            "0" -> {
                holder.itemView.findViewById<FloatingActionButton>(fabTypeId).apply {
                    backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("elearning_color"))
                    setImageResource(R.drawable.ic_elearning)
                }
                courseType = labelMap["elearning"].toString()
            }

            "1" -> {
                holder.itemView.findViewById<FloatingActionButton>(fabTypeId).apply {
                    backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("classroom_color"))
                    setImageResource(R.drawable.ic_classroom)
                }
                courseType = labelMap["classroom"].toString()
            }

            "2" -> {
                holder.itemView.findViewById<FloatingActionButton>(fabTypeId).apply {
                    backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("webinar_color"))
                    setImageResource(R.drawable.ic_webinar)
                }
                courseType = labelMap["webinar"].toString()
            }

            "3" -> {
                holder.itemView.findViewById<FloatingActionButton>(fabTypeId).apply {
                    backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("learning path color"))
                    setImageResource(R.drawable.ic_learningpath)
                }
                courseType = labelMap["lear_path"].toString()
            }
        }

        return courseType
    }

    // button callback
    private fun onBuyNowButtonClick() {
        // The four buy-now handlers behave the same way: each shows the "note_for_app_buy_now"
        // label and throws if that key is absent.
        context.showMessage(labelMap["note_for_app_buy_now"]!!)
    }

    private fun onBuyNowListClick() {
        context.showMessage(labelMap["note_for_app_buy_now"]!!)
    }

    private fun onBuyNowGridOverlayClick() {
        context.showMessage(labelMap["note_for_app_buy_now"]!!)
    }

    private fun onBuyNowListOverlayClick() {
        context.showMessage(labelMap["note_for_app_buy_now"]!!)
    }

    /**
     * The context must be a BaseActivity, or the cast throws. When offline, a message is shown.
     * For types "1" and "2", the session screen opens only when isMultipleSessionAllowed prints as
     * "0". Otherwise, including a null value printed as "null", the admin request is sent.
     * Example: type "2" with the flag at 1 calls requestForAdmin.
     */
    private fun onGridEnrollClick(course: CatalogCourse) {

        if ((context as BaseActivity).isInternetAvailable()) {
            if (course.type == "1" || course.type == "2") {

                var sessionAllow = "0"
                try {
                    Log.e(
                        "multiple session allow:",
                        course.isMultipleSessionAllowed.toString()
                    )
                    sessionAllow = course.isMultipleSessionAllowed.toString()
                } catch (ignored: Exception) {
                }
                if (course.type == "1" || course.type == "2") {
                    if (sessionAllow == "0") {
                        listener@ catalogAdapterListener.navigateToSessionActivity(course)

                        return
                    }
                }
                catalogAdapterListener.requestForAdmin(course)
            } else {
                catalogAdapterListener.requestForAdmin(course)
            }
        } else {
            context.showMessage(labelMap["functionality_not_available"]!!)
        }
    }

    /**
     * Same decision path as the grid enroll handler, for clicks on list rows.
     */
    private fun onListEnrollClick(course: CatalogCourse) {
        if ((context as BaseActivity).isInternetAvailable()) {
            if (course.type == "1" || course.type == "2") {
                var sessionAllow = "0"
                try {
                    Log.e(
                        "multiple session allow:",
                        course.isMultipleSessionAllowed.toString()
                    )
                    sessionAllow = course.isMultipleSessionAllowed.toString()
                } catch (ignored: Exception) {
                }
                if (course.type == "1" || course.type == "2") {
                    if (sessionAllow == "0") {
                        catalogAdapterListener.navigateToSessionActivity(course)

                        return
                    }
                }
                catalogAdapterListener.requestForAdmin(course)

            } else {
                catalogAdapterListener.requestForAdmin(course)
            }
        } else {
            context.showMessage(labelMap["functionality_not_available"]!!)
        }
    }

    // button callback
    private fun onGridAssignClick(course: CatalogCourse) {
        if ((context as BaseActivity).isInternetAvailable()) {
            var sessionAllow = "0"
            try {
                Log.e("multiple session allow:", course.isMultipleSessionAllowed.toString())
                sessionAllow = course.isMultipleSessionAllowed.toString()
            } catch (ignored: Exception) {
            }
            if (course.type == "1" || course.type == "2") {
                if (sessionAllow == "0") {
                    catalogAdapterListener.navigateToSessionActivity(course)

                    return
                } else {
                    catalogAdapterListener.requestForAssigningCatalogCourse(course, "")
                }
            } else {
                catalogAdapterListener.requestForAssigningCatalogCourse(course, "")
            }
        } else {
            context.showMessage(labelMap["functionality_not_available"]!!)
        }
    }

    /**
     * List-row counterpart of the grid assign handler. There is no early return, but the else
     * branch gives the same outcome.
     */
    private fun onListAssignClick(course: CatalogCourse) {
        if ((context as BaseActivity).isInternetAvailable()) {
            var sessionAllow = "0"
            try {
                Log.e(
                    "multiple session allow:",
                    course.isMultipleSessionAllowed.toString()
                )
                sessionAllow = course.isMultipleSessionAllowed.toString()
            } catch (ignored: Exception) {
            }
            if (course.type == "1" || course.type == "2") {
                if (sessionAllow == "0") {
                    catalogAdapterListener.navigateToSessionActivity(course)

                } else {
                    catalogAdapterListener.requestForAssigningCatalogCourse(course, "")
                }
            } else {
                catalogAdapterListener.requestForAssigningCatalogCourse(course, "")
            }
        } else {
            context.showMessage(labelMap["functionality_not_available"]!!)
        }
    }

    /**
     * Info, thumbnail and type clicks need no connectivity check and go straight to the listener.
     */
    private fun onGridInfoClick(course: CatalogCourse) {
        catalogAdapterListener.showCourseInfo(course)
    }

    private fun onGridCourseClick(course: CatalogCourse) {
        catalogAdapterListener.onCatalogCourseClicked(course)
    }

    /**
     * A new tooltip is built on every click, anchored to the grid type button. It inflates
     * layout_tooltip and puts the type label into its simpletooltip_text view.
     */
    private fun onGridTypeClick(holder: CourseHolder, courseType: String) {
        val tooltip = SimpleTooltip.Builder(context)
            .anchorView(
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType)
            )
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
            .build()

        tooltip.findViewById<TextView>(R.id.simpletooltip_text).text = courseType

        tooltip.show()
    }

    private fun onListInfoClick(course: CatalogCourse) {
        catalogAdapterListener.showCourseInfo(course)
    }

    private fun onListCourseClick(course: CatalogCourse) {
        catalogAdapterListener.onCatalogCourseClicked(course)
    }

    /**
     * Same as the grid tooltip but anchored to the list row's type button.
     */
    private fun onListTypeClick(holder: CourseHolder, courseType: String) {
        val tooltip = SimpleTooltip.Builder(context)
            .anchorView(
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseTypeCatalogListView)
            )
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
            .build()

        tooltip.findViewById<TextView>(R.id.simpletooltip_text).text = courseType

        tooltip.show()
    }


    /**
     * Implemented by the screen that hosts the adapter. The adapter only calls these methods and
     * keeps no result from them. The assign call's subscription code defaults to null, but this
     * adapter always passes "".
     */
    interface CatalogAdapterListener {
        fun navigateToSessionActivity(course: CatalogCourse)

        fun requestForAssigningCatalogCourse(
            course: CatalogCourse,
            subscriptionCode: String? = null
        )

        fun onCatalogCourseClicked(course: CatalogCourse)

        fun requestForAdmin(course: CatalogCourse)

        fun showCourseInfo(course: CatalogCourse)
    }

}
