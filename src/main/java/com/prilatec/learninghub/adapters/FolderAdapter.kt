/*
 * Shows course folders as expandable headers whose child rows are ModulesDetail assets, and passes
 * taps on a child's arrow or info icon to the FolderAdapterListener. The thoughtbot
 * ExpandableRecyclerViewAdapter base calls the create methods to inflate a header or child layout,
 * then the bind methods. Holders are recycled, so each bind sets every visual state again. Child
 * rows take their tint from SharedPreferenceUtil.brandColor and turn gray when an asset is not
 * downloaded and the device is offline. When fromUpcoming is true, the arrow is hidden and its
 * click does nothing. The context must be a BaseActivity, because child binding casts it to one
 * for date checks.
 */
package com.prilatec.learninghub.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.models.coursedetails.FolderParent
import com.prilatec.learninghub.models.coursedetails.ModulesDetail
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.isInternetAvailable
import com.prilatec.learninghub.utils.setAssetStatus
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

class FolderAdapter(private val context : Context, private val fromUpcoming : Boolean , groups: List<FolderParent>, private val folderAdapterListener : FolderAdapterListener) :
    ExpandableRecyclerViewAdapter<FolderAdapter.FolderViewHolder, FolderAdapter.AssestViewHolder>(groups) {

    inner class FolderViewHolder(itemView: View?) : GroupViewHolder(itemView) {

        /**
         * Header views are looked up once, when the holder is created; the !! calls throw if the
         * inflated layout lacks any of these ids.
         */
        val tvFolderName: TextView = itemView!!.findViewById(R.id.tvFolderName)!!
        val ivArrow: ImageView = itemView!!.findViewById(R.id.ivArrow)!!

        val ivFolder: ImageView = itemView!!.findViewById(R.id.ivFolder)!!

        init {
            // Stores the holder as the row view's tag, so code that holds only the view can get
            // back to its holder.
            itemView!!.tag = this
        }
    }

    class AssestViewHolder(itemView: View?) : ChildViewHolder(itemView) {
        /**
         * Captures the name text's original color list when the row is created, so a recycled row
         * that was grayed can be restored to it on a later bind.
         */
        val defaultNameColors = itemView!!.findViewById<TextView>(R.id.tvAssetName).textColors
    }


    @SuppressLint("SetTextI18n")
    override fun onBindChildViewHolder(
        holder: AssestViewHolder?,
        flatPosition: Int,
        group: ExpandableGroup<*>?,
        childIndex: Int
    ) {
        // These casts are unchecked and throw if the group is not a FolderParent or the item at
        // childIndex is not a ModulesDetail.
        val modulesDetail = (group!! as FolderParent).items[childIndex] as ModulesDetail

        val unwrappedDrawable = holder?.itemView?.findViewById<ConstraintLayout>(R.id.courseAssetLayout)?.background
        // Throws ClassCastException if the layout background is not a GradientDrawable; tinting it
        // white resets the row background on every bind.
        val wrappedDrawable : Drawable = unwrappedDrawable as GradientDrawable
        wrappedDrawable.setTint(ContextCompat.getColor(context, R.color.white))


            // A mandatoryOptional of "0" marks the asset with a leading asterisk; for example, the
            // name "Safety" is shown as "* Safety".
            if(modulesDetail.mandatoryOptional=="0")
                holder!!.itemView.findViewById<TextView>(R.id.tvAssetName).text = "* ${modulesDetail.name}"
            else
                holder!!.itemView.findViewById<TextView>(R.id.tvAssetName).text = modulesDetail.name


        setAssetStatus(
            context,
            modulesDetail.moduleStatus,
            holder.itemView.findViewById<ImageView>(R.id.ivAssetStatus)
        )


        // The arrow turns gray only when isDownloaded is "0" and no connection is available; every
        // other case uses the brand color.
        if(modulesDetail.isDownloaded=="0") {
            if (!isInternetAvailable(context)) {
                holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetArrow)
                    .setColorFilter(Color.GRAY)
            }else{

                holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetArrow)
                    .setColorFilter(
                        SharedPreferenceUtil.brandColor)
            }
        }
        else{


            holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetArrow)
                .setColorFilter(
                    SharedPreferenceUtil.brandColor)

        }




        // Reset the name and info icon first, because a recycled row may still be gray from an
        // earlier offline, not-downloaded asset; they are grayed again just below under the same
        // condition as the arrow.
        holder.itemView.findViewById<TextView>(R.id.tvAssetName).setTextColor(holder.defaultNameColors)
        holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetInfo).clearColorFilter()
        if(modulesDetail.isDownloaded=="0") {
            if (!isInternetAvailable(context)) {
                holder.itemView.findViewById<TextView>(R.id.tvAssetName).setTextColor(Color.GRAY)
                holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetInfo).setColorFilter(Color.GRAY)
                holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetArrow).setColorFilter(Color.GRAY)
            }
        }



        // For unviewed assets, && binds tighter than ||, so the arrow shows when access is 1 or,
        // failing that, when validateDateWithFormat accepts the publish dates. Null dates reach it
        // as the string "null" through toString(). Already viewed assets show the arrow only when
        // access is 1.
        if(modulesDetail.numberOfViews=="0"){

            if(modulesDetail.access!=null && modulesDetail.access==1 ||
                (context as BaseActivity).validateDateWithFormat(modulesDetail.publishTo.toString(),modulesDetail.publishFrom.toString())){
            holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetArrow).visibility =
                View.VISIBLE
        }
            else{
                holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetArrow).visibility =
                    View.INVISIBLE

            }
        }
        else
        {
            if(modulesDetail.access!=null && modulesDetail.access==1){
                holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetArrow).visibility =
                    View.VISIBLE

            }
            else{
                holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetArrow).visibility =
                    View.INVISIBLE
            }

        }


        // Access of 1 together with accepted dates forces the arrow visible, whatever the checks
        // above chose.
        if(modulesDetail.access!=null && modulesDetail.access==1 &&
            (context as BaseActivity).validateDateWithFormat(modulesDetail.publishTo.toString(),modulesDetail.publishFrom.toString())){
            holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetArrow).visibility =
                View.VISIBLE
        }

        // This branch runs last, so its visibility is the one the row keeps. Upcoming lists get an
        // invisible arrow with a click that does nothing; other lists get a visible arrow with the
        // forwarding click. The listener is always replaced because the view may still hold one
        // from an earlier bind.
        if (fromUpcoming) {
            holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetArrow).visibility =
                View.INVISIBLE

            holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetArrow).setOnClickListener {
                //do nothing
            }
        } else {

        holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetArrow).visibility =
            View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetArrow).setOnClickListener {
                // The listener receives the asset and its index within its own folder, not the
                // flat adapter position.
                folderAdapterListener.onAssetLearningArrowClicked(modulesDetail, childIndex)
                // disable the arrow briefly to ignore repeated taps
                holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetArrow).isEnabled = false
                // Handler() uses the looper of the current thread, which here is the main thread
                // running the click, so the arrow is re-enabled on that thread 500 ms later.
                val handler = Handler()
                handler.postDelayed({
                    holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetArrow).isEnabled = true
                },500)
            }
        }


        // Info taps always reach the listener, including on upcoming lists and for offline,
        // not-downloaded assets.
        holder.itemView.findViewById<ImageView>(R.id.ivLearningAssetInfo).setOnClickListener {
            folderAdapterListener.onAssetInfoClicked(modulesDetail)
        }

    }



    override fun onBindGroupViewHolder(
        holder: FolderViewHolder?,
        flatPosition: Int,
        group: ExpandableGroup<*>?
    ) {
        // Throws if the group is not a FolderParent; the folder icon background takes the brand
        // color on every bind.
        holder!!.tvFolderName.text = (group as FolderParent).title
        holder.ivFolder.setBackgroundColor(
            SharedPreferenceUtil.brandColor
        )
       // Records the header's current flat adapter position on the group model each time it is
       // bound, so the value follows rows shifted by expanding and collapsing.
       group.position = flatPosition
        // Headers are recycled, so the holder's expand or collapse hook and the arrow icon both
        // follow the group's expanded flag: a down arrow when open, a right arrow when closed.
        if (group.isExpanded){
            holder.expand()
            holder.ivArrow.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.downarrow_ic))

        }
        else {
            holder.collapse()
            holder.ivArrow.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.rightarrow_ic))
        }
        }


    /**
     * attachToRoot is false because RecyclerView attaches the row itself, while parent still
     * supplies the layout params.
     */
    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): AssestViewHolder {
        val view =
            LayoutInflater.from(parent!!.context).inflate(R.layout.row_course_child, parent, false)
        return AssestViewHolder(view)
    }

    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): FolderViewHolder {
        val view =
            LayoutInflater.from(parent!!.context).inflate(R.layout.row_parrent_course, parent, false)
        return FolderViewHolder(view)
    }


    /**
     * Callbacks for the two tappable icons on a child row; header taps never reach them.
     */
    interface FolderAdapterListener{
        fun onAssetLearningArrowClicked(module : ModulesDetail, childIndex: Int)
        fun onAssetInfoClicked(module : ModulesDetail)
    }

}
