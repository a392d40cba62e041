package com.prilatec.learninghub.mycourses.views

import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.RecommendationAdapter
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.models.recommendations.Catalog
import com.prilatec.learninghub.models.recommendations.RecommendationDetails
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.getBrandColor
import com.github.clans.fab.FloatingActionMenu
import com.google.android.material.floatingactionbutton.FloatingActionButton
import de.hdodenhof.circleimageview.CircleImageView

class CourseDetailsActivity : BaseActivity(), View.OnClickListener,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private lateinit var authToken: String
    private lateinit var courseType: String
    internal var class_code = ""
    private var course_name = ""


    private var course_id = ""
    private lateinit var recommendationDetails: RecommendationDetails
    internal lateinit var courseDetailsGson: CourseDetails
    private var isSessionLoggedIn: Boolean = false


    private lateinit var completedColor: String
    private lateinit var scheduledColor: String
    private lateinit var closedColor: String
    private lateinit var cancelledColor: String
    private var pulldownLabel = ""
    private var pulldownProviderId = ""
    private var selectedClassId = ""
    private var loggedInUserId: String = ""
    public var organization_id = ""
    private var UserAuthToken: String = ""


    internal var ivCourseImage: CircleImageView? = null
    internal var ivPlay: ImageView? = null
    private var isRegisterClicked = false
    private val businessType = "LEARN"
    internal lateinit var recordCourseAction: String
    internal lateinit var recordCourseSession: String
    internal lateinit var playActionName: String
    private lateinit var videoUrl: String
    /**
     * Read once when the activity object is constructed, so later changes to the preference are
     * not seen until the activity is recreated.
     */
    private val isTrailerEnabled = SharedPreferenceUtil.readBoolean("ENABLE_TRANSACTIONS")
    internal var fromUpcoming = false
    private lateinit var ivTrailerImage: ImageView
    private var orientation = 0
    private lateinit var ivFullScreen: ImageView
    private lateinit var tvRevisionNo: TextView
    private lateinit var trailer_url:String
    /**
     * A null or unrecognised type leaves both buttons and `courseType` untouched. Because
     * `courseType` is lateinit, reading it afterwards throws UninitializedPropertyAccessException.
     * The phone and tablet buttons are both styled because `setupFabMenus` decides which one is
     * visible.
     */
    private fun applyCourseType(type: String?) {
        if (type != null) {
            when (type) {
                "0" -> {
                    findViewById<FloatingActionButton>(R.id.fabCourseTypeTablet).setImageResource(R.drawable.ic_elearning)
                    findViewById<FloatingActionButton>(R.id.fabCourseTypeTablet).backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("elearning_color"))
                    findViewById<FloatingActionButton>(R.id.fabCourseType).setImageResource(R.drawable.ic_elearning)
                    findViewById<FloatingActionButton>(R.id.fabCourseType).backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("elearning_color"))
                    // If the label key is absent, `toString()` on the null lookup stores the text
                    // "null" in `courseType`.
                    courseType = getLabelMap()["elearning"].toString()
//If value is 0, then show E_Learning Icon
                }
                "1" -> {
                    findViewById<FloatingActionButton>(R.id.fabCourseTypeTablet).setImageResource(R.drawable.ic_classroom)
                    findViewById<FloatingActionButton>(R.id.fabCourseTypeTablet).backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("classroom_color"))
                    findViewById<FloatingActionButton>(R.id.fabCourseType).setImageResource(R.drawable.ic_classroom)
                    findViewById<FloatingActionButton>(R.id.fabCourseType).backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("classroom_color"))
                    courseType = getLabelMap()["classroom"].toString()
                }
                "2" -> {
                    findViewById<FloatingActionButton>(R.id.fabCourseTypeTablet).setImageResource(R.drawable.ic_webinar)
                    findViewById<FloatingActionButton>(R.id.fabCourseTypeTablet).backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("webinar_color"))
                    findViewById<FloatingActionButton>(R.id.fabCourseType).setImageResource(R.drawable.ic_webinar)
                    findViewById<FloatingActionButton>(R.id.fabCourseType).backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("webinar_color"))
                    courseType = getLabelMap()["webinar"].toString()
                }
                "3" -> {
                    findViewById<FloatingActionButton>(R.id.fabCourseTypeTablet).setImageResource(R.drawable.ic_learningpath)
                    findViewById<FloatingActionButton>(R.id.fabCourseTypeTablet).backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("learning path color"))
                    findViewById<FloatingActionButton>(R.id.fabCourseType).setImageResource(R.drawable.ic_learningpath)
                    findViewById<FloatingActionButton>(R.id.fabCourseType).backgroundTintList =
                        ColorStateList.valueOf(SharedPreferenceUtil.getInt("learning path color"))
                    courseType = getLabelMap()["lear_path"].toString()
                }
            }

        }
    }

    private fun showOfflineMessage() {
        val tvOfflineTitle = findViewById<TextView>(R.id.tvOfflineTitle)
        val offline = HtmlCompat.fromHtml(
            getLabelMap()["content_is_not_available_offline"]!!,
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        tvOfflineTitle.text = offline

        findViewById<TextView>(R.id.tvNoDataDescription).text = getLabelMap()["content_app"]

        // SRC_IN keeps the image's alpha shape and replaces its colours with the brand colour.
        findViewById<CircleImageView>(R.id.ivOffline).setColorFilter(
            getBrandColor(),
            PorterDuff.Mode.SRC_IN
        )

    }

    private fun buildParamsMap(
        filepath: String,
        courseId: String,
        titleStr: String,
        descriptionStr: String,
        sessionId: String,
        queryId: String,
        status: String,
        instructorValue: String
    ): HashMap<String, String> {

        val map = HashMap<String, String>()

        // `toString()` on a null `courseDetails` or id stores the text "null", not an empty value.
        // The same applies to `session_id`.
        map["course_id"] = courseDetailsGson.courseDetails?.courseId.toString()
        map["title"] = titleStr
        SharedPreferenceUtil.readString("language_id")
        map["description"] = descriptionStr
        map["session_id"] = courseDetailsGson.sessionDetails?.sessionId.toString()
        map["strip_text"] = "1"
        map["instructor_id"] = instructorValue.toString()

        return map
    }

    private fun initializeRecommendationViews() {
        // Both `!!` throw a NullPointerException when `results` or `catalog` is null. Only a
        // non-null, empty catalog reaches the "record not found" branch.
        if (recommendationDetails.results?.catalog?.size!! > 0) {
            findViewById<RecyclerView>(R.id.recyclerViewRecommendations).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtRecommendationLabel).text =
                getLabelMap()["recommended_course"]
            findViewById<TextView>(R.id.txtRecommendationNotFound).visibility = View.GONE
            // Recommendations scroll sideways; the layout manager is only set when the catalog has
            // items.
            findViewById<RecyclerView>(R.id.recyclerViewRecommendations).layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        } else {

            findViewById<RecyclerView>(R.id.recyclerViewRecommendations).visibility = View.GONE
            findViewById<TextView>(R.id.txtRecommendationNotFound).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtRecommendationLabel).text =
                getLabelMap()["recommended_course"]
            findViewById<TextView>(R.id.txtRecommendationNotFound).text =
                getLabelMap()["record_not_found"]
        }
        // The adapter is attached in both branches, so an empty catalog still gets an adapter with
        // zero items. The catalog is re-read here and fails the same way if it has become null.
        findViewById<RecyclerView>(R.id.recyclerViewRecommendations).adapter =
            RecommendationAdapter(this,
                getLabelMap(),
                fromUpcoming,
                recommendationDetails,
                recommendationDetails.results?.catalog!!,
                authToken,
                object : RecommendationAdapter.OnViewClickListener {
                    // Selecting a recommendation does nothing here; the adapter receives an empty
                    // listener.
                    override fun onViewSelected(catalog: Catalog) {
                    }

                })
    }

    private fun setupFabMenus() {
        // `portrait_only` comes from a resource, so its value can vary by device configuration.
        // When true, the phone FAB menu and course-type button are shown and the orientation is
        // locked to portrait. Otherwise the tablet variants are shown and orientation is left
        // free.
        if (resources.getBoolean(R.bool.portrait_only)) {
            findViewById<FloatingActionMenu>(R.id.fabMenuTablet).visibility = View.GONE
            findViewById<FloatingActionMenu>(R.id.fabMenu).visibility = View.VISIBLE

            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            findViewById<FloatingActionButton>(R.id.fabCourseType).visibility = View.VISIBLE
            findViewById<FloatingActionButton>(R.id.fabCourseTypeTablet).visibility = View.GONE
        } else {
            findViewById<FloatingActionMenu>(R.id.fabMenu).visibility = View.GONE
            findViewById<FloatingActionMenu>(R.id.fabMenuTablet).visibility = View.VISIBLE
            findViewById<FloatingActionButton>(R.id.fabCourseType).visibility = View.GONE
            findViewById<FloatingActionButton>(R.id.fabCourseTypeTablet).visibility = View.VISIBLE
        }
        // The same check is repeated to configure whichever menu the block above made visible.
        // Built-in icon animation is turned off so the toggle listener can swap the menu icon
        // itself.
        if (resources.getBoolean(R.bool.portrait_only)) {
            findViewById<FloatingActionMenu>(R.id.fabMenu).setIconAnimated(false)
            findViewById<FloatingActionMenu>(R.id.fabMenu).menuButtonColorNormal =
                getBrandColor()
            findViewById<FloatingActionMenu>(R.id.fabMenu)
                .setOnMenuToggleListener { opened ->
                    updateFabMenuIcon(
                        this@CourseDetailsActivity,
                        opened
                    )
                }
        } else {
            findViewById<FloatingActionMenu>(R.id.fabMenuTablet).setIconAnimated(false)
            findViewById<FloatingActionMenu>(R.id.fabMenuTablet).menuButtonColorNormal =
                getBrandColor()
            findViewById<FloatingActionMenu>(R.id.fabMenuTablet)
                .setOnMenuToggleListener { opened ->
                    updateTabletFabMenuIcon(
                        this@CourseDetailsActivity,
                        opened
                    )
                }
        }
    }


    companion object {
        private const val TAG = "CourseDetailsActivity"
    }


}
