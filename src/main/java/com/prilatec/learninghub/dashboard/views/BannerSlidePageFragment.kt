/*
 * Renders one page of the dashboard banner carousel for a single course, taken from the fragment
 * arguments "course" (a BannerCourse) and "coursesFrom". onViewCreated shows a brand-coloured
 * progress bar only for the "mylearning" source, loads the thumbnail, and sets the name. It then
 * sets the status text through bindCourseStatus and the type icon and colour through
 * bindCourseType. bindCourseType also stores the courseType label that the type button's tooltip
 * shows later. Click handlers open one of four detail screens or a course details dialog.
 * changeTheme recolours the card for dark mode and needs the view to exist, because every lookup
 * goes through requireView.
 */
package com.prilatec.learninghub.dashboard.views

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.request.RequestOptions
import com.prilatec.learninghub.R
import com.prilatec.learninghub.catalog.views.CatalogDetailsActivity
import com.prilatec.learninghub.dialogs.CourseDetailsDialog
import com.prilatec.learninghub.learningpath.view.CatalogLearningPathDetailActivity
import com.prilatec.learninghub.learningpath.view.LearningPathDetailActivity
import com.prilatec.learninghub.models.dashboard.BannerCourse
import com.prilatec.learninghub.mycourses.views.CourseDetailsActivity
import com.prilatec.learninghub.utils.GlideApp
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor
import com.google.android.material.floatingactionbutton.FloatingActionButton

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip

class BannerSlidePageFragment : Fragment() {
    /**
     * Label key to display text lookup, read by bindCourseStatus, bindCourseType and the tooltip;
     * it is computed once when the fragment object is constructed.
     */
    var labelMap = Utils.getLabelMap(activity)
    /**
     * Written by bindCourseType and read when the type button is tapped; it stays empty if the
     * type is not "0" to "3".
     */
    var courseType: String=""
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflate the layout resource that'll be returned
        return inflater.inflate(
                        R.layout.dashboard_banner_slider_layout,
                        container, false
                )
    }
    /**
     * Exceptions thrown outside the two inner try blocks end setup here, so the views and
     * listeners that follow the failing step are left unbound.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try{
            // requireArguments throws if no arguments were set, and the cast throws if "course" is
            // not a BannerCourse; both are caught by the outer catch.
            val course = requireArguments()["course"] as BannerCourse
            val dashBannerModel = requireArguments()["course"] as BannerCourse
            val coursesFrom= requireArguments()["coursesFrom"]
            // Percentage text later handed to CourseDetailsDialog. It stays null if the block
            // below throws before assigning it.
            var lpCourseCompletionPercentage: String? = null

            try {
                // Only the "mylearning" source shows status text and progress. Every other value
                // hides both and passes an empty percentage.
                if(coursesFrom!! == "mylearning"){
                    val progressDrawable: Drawable =  requireView().findViewById<ProgressBar>(R.id.progressbar).progressDrawable
                    // The progress drawable must be a layer list holding the android background
                    // and progress layers looked up below.
                    val layerDrawable: LayerDrawable? =progressDrawable as LayerDrawable
                    // Type "3" reads the learning path percentage, while other types read the
                    // course percentage. For example, null becomes "0" and progress 0, and "45"
                    // gives progress 45. A value such as "45.5" makes toInt throw, which skips the
                    // colouring and visibility lines below.
                    if(course.courseDetails?.type=="3"){
                        lpCourseCompletionPercentage=course.lpCourseCompletionPercentage?:"0"
                        requireView().findViewById<ProgressBar>(R.id.progressbar)?.progress = (course.lpCourseCompletionPercentage?:"0").toInt()
                    } else {
                        lpCourseCompletionPercentage=course.courseCompletionPercentage?:"0"
                        requireView().findViewById<ProgressBar>(R.id.progressbar)?.progress =(course.courseCompletionPercentage?:"0").toInt()
                    }

                    // The background layer gets a 2 px stroke in brandColor. The progress layer is
                    // tinted with SRC_IN, so the fill keeps its shape but takes the stored brand
                    // colour.
                    val shape =
                            layerDrawable!!.findDrawableByLayerId(android.R.id.background) as GradientDrawable
                    shape.setStroke(2, brandColor)
                    layerDrawable.findDrawableByLayerId(android.R.id.progress).colorFilter =
                            PorterDuffColorFilter(SharedPreferenceUtil.getBrandColor(), PorterDuff.Mode.SRC_IN)
                    requireView().findViewById<TextView>(R.id.txtCourseStatus).visibility=View.VISIBLE
                    requireView().findViewById<ProgressBar>(R.id.progressbar).visibility=View.VISIBLE
                } else{
                    requireView().findViewById<TextView>(R.id.txtCourseStatus).visibility=View.GONE
                    requireView().findViewById<ProgressBar>(R.id.progressbar).visibility=View.GONE
                    lpCourseCompletionPercentage = ""
                }
            }catch (ex:Exception){
                // The failure is only logged, and binding goes on to the thumbnail.
                Log.e("exception in percentage","banner")
            }


            try
            {
                // Placeholder and error both use dashboard_banner, so the default banner image
                // shows while the thumbnail loads and stays if it fails.
                GlideApp.with(requireActivity())
                        .applyDefaultRequestOptions(
                                RequestOptions()
                                        .error(R.drawable.dashboard_banner)
                                        .placeholder(R.drawable.dashboard_banner)
                        ).load(course.courseDetails.courseThumbnail)
                        .into(requireView().findViewById<ImageView>(R.id.roundedImageView))
            }
            catch (ex: Exception){
                Log.e("line no 112","exception ghere")
            }


            // set the title and course status of the course
            requireView().findViewById<TextView>(R.id.txtCourseName).text = course.courseDetails?.name


            // Status is passed as text, so a null status becomes "null", which matches no branch
            // and leaves the status text untouched.
            bindCourseStatus(course.courseDetails.status.toString())

            Typeface.createFromAsset(requireActivity().assets, "font/montserrat_regular.ttf")

            // set the course type and course type color
            bindCourseType(course.courseDetails.type)

            // when course type is clicked
            requireView().findViewById<FloatingActionButton>(R.id.fabCourseType)
                    .setOnClickListener {
                        val v = layoutInflater.inflate(R.layout.layout_tooltip, null, false)
                        val text = v.findViewById<TextView>(R.id.txtTooltip)
                        text.text = "modified tooltip"
                        // The tooltip is anchored to the type button, shown at its end side, with
                        // no arrow and no dimming overlay; its content is layout_tooltip on a
                        // white background.
                        val tooltip = SimpleTooltip.Builder(requireActivity())
                                .anchorView(requireView().findViewById<FloatingActionButton>(R.id.fabCourseType))
                                .gravity(Gravity.END)
                                .animated(false)
                                .textColor(R.color.white)
                                .transparentOverlay(false)
                                .ignoreOverlay(true)
                                .showArrow(false)
                                .animated(false)
                                .contentView(R.layout.layout_tooltip)
                                .backgroundColor(ContextCompat.getColor(requireActivity(), R.color.white))
                                .transparentOverlay(false)
                                .build()


                        // Shows the label bindCourseType chose when the page was bound, not one
                        // computed at tap time.
                        tooltip.findViewById<TextView>(R.id.txtTooltip).text=courseType
                        tooltip.show()

                    }

            //when whole course block is clicked
            requireView().findViewById<CoordinatorLayout>(R.id.mainLayout)
                .setOnClickListener {
                    // Destination choice: "mylearning" with type "3" opens
                    // LearningPathDetailActivity, and "mylearning" with any other type opens
                    // CourseDetailsActivity. Any other source opens
                    // CatalogLearningPathDetailActivity for type "3" and CatalogDetailsActivity
                    // otherwise.
                    val intent:Intent
                    if(coursesFrom!! == "mylearning")
                    {
                        intent = if(course.courseDetails?.type=="3"){
                            Intent(
                                context,
                                LearningPathDetailActivity::class.java
                            )
                        } else {
                            Intent(
                                context,
                                CourseDetailsActivity::class.java
                            )
                        }

                        // The enrolled branch sends courseDetails.courseId, while the catalog
                        // branch below sends courseDetails.id; the two branches read different
                        // fields.
                        intent.putExtra("courseId", course.courseDetails.courseId.toString())
                        intent.putExtra("load fragment", "dashboard fragment")
                        intent.putExtra("course state","enrolled")
                        // Request code 10101 sends the result back to this fragment. The
                        // transition uses no enter animation and slides the current screen out to
                        // the left.
                        startActivityForResult(intent, 10101)
                        activity?.overridePendingTransition(0, R.anim.fab_slide_out_to_left)
                    }
                    else
                    {
                        // Catalog branch: it sends the "un enrolled" state so the detail screen
                        // treats the course as not enrolled.
                        val i = if(course.courseDetails.type == "3"){
                            Intent(
                                context,
                                CatalogLearningPathDetailActivity::class.java
                            )
                        }else{
                            Intent(
                                context,
                                CatalogDetailsActivity::class.java
                            )
                        }
                        Log.e("course id passed :",course.courseDetails.id.toString())
                        i.putExtra("courseId", course.courseDetails.id.toString())
                        i.putExtra("load fragment", "dashboard fragment")
                        i.putExtra("course state","un enrolled")
                        startActivityForResult(i, 10101)
                        activity?.overridePendingTransition(0, R.anim.fab_slide_out_to_left)

                    }
                }

            //when  info is clicked
            requireView().findViewById<ImageView>(R.id.imgCourseInfo).setOnClickListener {
                // The dialog gets the same percentage text shown on the bar, or an empty string
                // for catalog items.
                val courseDetailsDialog = CourseDetailsDialog(
                    requireActivity(),
                    course.courseDetails,
                    lpCourseCompletionPercentage!!
                )
                // The current window attributes are copied, then widened to full width with
                // wrapped height, and applied after show().
                val lp = WindowManager.LayoutParams()
                lp.copyFrom(courseDetailsDialog.window?.attributes)
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
                // A transparent background inset by 60 px on every side leaves a margin around the
                // full-width dialog.
                courseDetailsDialog.window!!.setBackgroundDrawable(
                    InsetDrawable(ColorDrawable(Color.TRANSPARENT), 60)
                )
                courseDetailsDialog.show()
                courseDetailsDialog.window?.attributes = lp
            }
        }
        catch (ex:Exception){

        }
    }

    /**
     * Maps status codes "0" to "4" onto label keys, for example "3" to completed. Any other value,
     * including null, leaves the layout's existing text in place.
     */
    private fun bindCourseStatus(status: String?){
        when(status){

            "0"->
                requireView().findViewById<TextView>(R.id.txtCourseStatus).text =labelMap["not_started"]


            "1"->
                     requireView().findViewById<TextView>(R.id.txtCourseStatus).text =labelMap["in_progress"]

            "2"->
                    requireView().findViewById<TextView>(R.id.txtCourseStatus).text =labelMap["started"]

            "3"->
                    requireView().findViewById<TextView>(R.id.txtCourseStatus).text =labelMap["completed"]

            "4"->
                requireView().findViewById<TextView>(R.id.txtCourseStatus).text =labelMap["not_completed"]
        }
    }

    /**
     * Sets the icon, tint and tooltip label per type code. Types "1" and "2" share the classroom
     * icon but read different stored colours. Unknown or null codes leave the button and
     * courseType unchanged.
     */
    private fun bindCourseType(type: String?) {
        when (type) {
            "0" -> {
                requireView().findViewById<FloatingActionButton>(R.id.fabCourseType)
                        .setImageResource(R.drawable.ic_elearning)
                requireView().findViewById<FloatingActionButton>(R.id.fabCourseType)
                        .backgroundTintList = ColorStateList.valueOf(
                        SharedPreferenceUtil.getInt("elearning_color"))
                courseType = labelMap["elearning"].toString()
            }
            "1" -> {
                requireView().findViewById<FloatingActionButton>(R.id.fabCourseType)
                        .setImageResource(R.drawable.ic_classroom)
                requireView().findViewById<FloatingActionButton>(R.id.fabCourseType)
                        .backgroundTintList = ColorStateList.valueOf(
                        SharedPreferenceUtil.getInt("classroom_color"))
                courseType = labelMap["classroom"].toString()
            }
            "2" -> {
                requireView().findViewById<FloatingActionButton>(R.id.fabCourseType)
                        .setImageResource(R.drawable.ic_classroom)
                requireView().findViewById<FloatingActionButton>(R.id.fabCourseType)
                        .backgroundTintList = ColorStateList.valueOf(
                        SharedPreferenceUtil.getInt("webinar_color"))
                courseType = labelMap["webinar"].toString()
            }
            "3" -> {
                requireView().findViewById<FloatingActionButton>(R.id.fabCourseType)
                        .setImageResource(R.drawable.ic_learningpath)
                requireView().findViewById<FloatingActionButton>(R.id.fabCourseType)
                        .backgroundTintList = ColorStateList.valueOf(
                        SharedPreferenceUtil.getInt("learning path color"))
                // The label key is used exactly as the label map defines it.
                courseType = labelMap["lear_path"].toString()
            }
        }
    }

    /**
     * Only the exact value "dark_mode" selects the dark colours; any other stored mode falls back
     * to the light ones. The info icon background must be a GradientDrawable, or the cast below
     * throws.
     */
    fun changeTheme() {
        val themeValue = SharedPreferenceUtil.getThemeMode()
        //card view
        requireView().findViewById<CardView>(R.id.cardView).setCardBackgroundColor(
            if (themeValue == "dark_mode")
                ContextCompat.getColor(requireActivity(), R.color.colorDarkThemeCardBackground)
            else
                ContextCompat.getColor(requireActivity(), R.color.white)
        )

        //txt course name
        requireView().findViewById<TextView>(R.id.txtCourseName).setTextColor(
            if (themeValue == "dark_mode")
                ContextCompat.getColor(requireActivity(), R.color.colorDarkThemeTextColor)
            else
                ContextCompat.getColor(requireActivity(), R.color.colorLightThemeTextColor)
        )

        //info image
        requireView().findViewById<ImageView>(R.id.imgCourseInfo)
            .setColorFilter(
                if (themeValue == "dark_mode")
                    ContextCompat.getColor(requireActivity(), R.color.white)
                else
                    ContextCompat.getColor(requireActivity(), R.color.black)
            )

        //info image background
        (requireView().findViewById<ImageView>(R.id.imgCourseInfo).background as GradientDrawable)
            .setColor(
                if (themeValue == "dark_mode")
                    ContextCompat.getColor(requireActivity(), R.color.colorDarkThemeImageBackground)
                else
                    ContextCompat.getColor(requireActivity(), R.color.colorLightThemeImageBackground)
            )
    }
}
