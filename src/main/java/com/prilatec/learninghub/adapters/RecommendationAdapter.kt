/*
 * Binds a list of recommended Catalog entries to cards inflated from my_learning_item_new_theme,
 * one card per entry. Each bind loads the thumbnail with Glide, picks the type icon and tint from
 * the catalog's type code, tints the progress layer with the brand color and sets the course name.
 * A tap on the info button hands the catalog to the RecommendationAdapterListener. A tap on the
 * card body opens CatalogDetailsActivity itself, passing the course id and the learning path id
 * given to the constructor. The item count and every bind read the list taken from
 * moduleCourseList, and a null list counts as empty.
 */
package com.prilatec.learninghub.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.LayerDrawable
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.prilatec.learninghub.R
import com.prilatec.learninghub.catalog.views.CatalogDetailsActivity
import com.prilatec.learninghub.models.recommendations.Catalog
import com.prilatec.learninghub.models.recommendations.RecommendationDetails
import com.prilatec.learninghub.utils.GlideImageHelper
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * [RecyclerView.Adapter] that can display a trainings assets list (recommendations).
 */
class RecommendationAdapter(
    private val context: Context,
    private val labelMap: HashMap<String, String>,
    fromUpcoming: Boolean,
    private val courseDetails: RecommendationDetails,
    private val moduleCourseList: List<Catalog>,
    private val lPathId: String,
    private val learningObjectAdapterListener: RecommendationAdapterListener,
    val allowAccess: Boolean = false
) : RecyclerView.Adapter<RecommendationAdapter.AssetHolder>() {
    private val fromUpcoming: Boolean = fromUpcoming
    /**
     * Nullable reference to moduleCourseList that getItemCount and onBindViewHolder both read;
     * getItemCount returns 0 when it is null, so no bind happens for a null list.
     */
    private var list: List<Catalog>? = moduleCourseList

    /**
     * returns total number of items present
     */
    override fun getItemCount(): Int = list?.size ?: 0

    /**
     * Caches no views, so every bind looks each view up by id from itemView.
     */
    class AssetHolder(courseView: View) : RecyclerView.ViewHolder(courseView) {
    }

    /**
     * Toggles the fabCourseInfo button on one card; GONE also frees the button's space in the
     * layout, unlike INVISIBLE.
     */
    fun hideInfoIcon(holder: AssetHolder, hide: Boolean) {
        val infoIcon = holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseInfo)
        infoIcon.visibility = if (hide) View.GONE else View.VISIBLE
    }

    /**
     * Lint's RestrictedApi check is turned off for the whole bind method, not for a single call.
     */
    @SuppressLint("RestrictedApi")
    override fun onBindViewHolder(holder: AssetHolder, position: Int) {
        // RecyclerView only binds positions below getItemCount, so this get stays in range
        // whenever the list is non-null.
        val catalog = list?.get(position)

        /**
         * Glide is used for loading image from url
         */
        Glide.with(context)
            .applyDefaultRequestOptions(
                GlideImageHelper.getInstance()
                    .getDefaultRequestOptions(R.color.colorGrayBg, R.color.colorGrayBg)
            )
            .load(catalog?.course_thum)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(holder.itemView.findViewById(R.id.imgMyLearning))

        //setting label for asset type and icon in bottom of card
        holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType)
            .setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));

        //hide progress bar for recommendations learning tab
        holder.itemView.findViewById<ProgressBar>(R.id.progressbarHorizontal).visibility =
            View.GONE
        // Type codes "0" to "3" each set an icon, a tint read from SharedPreferenceUtil under that
        // type's own key, and a labelMap lookup; any other code keeps the white tint set above and
        // leaves the icon as the card already had it, which on a recycled card is the previous
        // item's icon.
        when (catalog?.type) {
            "0" -> {
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType)
                    .setImageResource(R.drawable.ic_elearning)
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType)
                    .setBackgroundTintList(
                        ColorStateList.valueOf(
                            SharedPreferenceUtil.getInt(
                                "elearning_color"
                            )
                        )
                    )
                // Calling toString on a missing map entry gives the text "null" rather than
                // throwing.
                labelMap["elearning"].toString()
            }
            "1" -> {
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType)
                    .setImageResource(R.drawable.ic_classroom)
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType)
                    .setBackgroundTintList(
                        ColorStateList.valueOf(
                            SharedPreferenceUtil.getInt(
                                "classroom_color"
                            )
                        )
                    )
                labelMap["classroom"].toString()
            }
            "2" -> {
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType)
                    .setImageResource(R.drawable.ic_webinar)
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType)
                    .setBackgroundTintList(
                        ColorStateList.valueOf(
                            SharedPreferenceUtil.getInt(
                                "webinar_color"
                            )
                        )
                    )
                labelMap["webinar"].toString()
            }
            "3" -> {
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType)
                    .setImageResource(R.drawable.ic_learningpath)
                holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseType)
                    .setBackgroundTintList(
                        ColorStateList.valueOf(
                            SharedPreferenceUtil.getInt(
                                "learning path color"
                            )
                        )
                    );
                labelMap["lear_path"].toString()
            }
        }

        //progress color is brand color
        val progress: LayerDrawable = holder.itemView.findViewById<ProgressBar>(R.id.progressbarHorizontal)
            .getProgressDrawable() as LayerDrawable
        // SRC_IN keeps the progress layer's shape and alpha but replaces its colour with the brand
        // color, so only the filled part of the bar takes the brand tint; the cast above throws
        // ClassCastException if the bar's drawable is not a LayerDrawable.
        progress.findDrawableByLayerId(android.R.id.progress).colorFilter =
            PorterDuffColorFilter(
                SharedPreferenceUtil.getBrandColor(), PorterDuff.Mode.SRC_IN
            );

        holder.itemView.findViewById<TextView>(R.id.txtCourseName).text = catalog?.name

        //posts an empty callback after a short delay
        holder.itemView.setOnClickListener {
            // A Handler built with no arguments uses the current thread's looper, which is the
            // main thread here because click listeners run on it.
            Handler().postDelayed({ }, 500)
        }

        /**
         * Notifying fragment and handling onclick for info button
         */
        holder.itemView.findViewById<FloatingActionButton>(R.id.fabCourseInfo).setOnClickListener {
            // Any exception thrown while the listener shows the pop-up is caught and dropped, so
            // the tap simply does nothing.
            try {
                learningObjectAdapterListener.showAssestsInfoPopUp(catalog!!)
            } catch (e: Exception) {
            }
        }
        // Tapping the card body starts the details screen from this adapter instead of calling the
        // listener; both extras are sent as strings, for example a catalog id of 42 arrives as
        // "42".
        holder.itemView.findViewById<ConstraintLayout>(R.id.courseLayout).setOnClickListener {
            try {
                Log.e("mdule id", catalog!!.id.toString())
                val intent = Intent(context, CatalogDetailsActivity::class.java)
                intent.putExtra("courseId", catalog.id.toString())
                intent.putExtra("l_path_id", lPathId)
                context.startActivity(intent)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Main method for creating view for asset card
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssetHolder {
        // attachToRoot is false so the parent supplies layout params while RecyclerView attaches
        // the view itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.my_learning_item_new_theme, parent, false)
        return AssetHolder(view)
    }

    /**
     * listener interface that must be implemented when initializing adapter
     */
    interface RecommendationAdapterListener {
        fun launchAsset(moduleDetail: Catalog, position: Int)
        /**
         * Receives the catalog of the card whose info button was tapped.
         */
        fun showAssestsInfoPopUp(moduleDetail: Catalog)
    }
}
