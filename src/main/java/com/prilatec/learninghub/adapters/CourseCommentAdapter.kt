/*
 * Fills each comment row with a profile picture, a name and role line, the time, the comment text
 * and the reply and like counts. The reply and like icons are tinted in the brand colour when
 * there are replies or the signed-in user has liked the comment. The row count comes from the
 * constructor's comment list, but each row's data is read from courseDetails.courseComments at the
 * same position. Taps on edit, delete, reply, like and the comment text go to the listener as
 * callbacks. The row's own edit/delete panel is opened and closed inside the row.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.prilatec.learninghub.R
import com.prilatec.learninghub.gson.mycourse.CourseComments
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.utils.GlideImageHelper
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.brandColor

import kotlinx.android.synthetic.main.layout_course_comment.view.*

class CourseCommentAdapter(
    private val context: Context,
    private val labelMap: HashMap<String, String>,
    private val fromUpcoming: Boolean,
    private val courseDetails: CourseDetails,
    private val type: String,
    private val courseCommentList: List<CourseComments>,
    private val listener: CourseCommentAdapterListener,
    val allowAccess: Boolean = false
) : RecyclerView.Adapter<CourseCommentAdapter.AssetHolder>() {

    // This field is read only by getItemCount. Its nullable type makes a null list count as 0
    // rows.
    private var commentList     :   List<CourseComments>?   =   courseCommentList



    class AssetHolder(courseView: View) : RecyclerView.ViewHolder(courseView)

    override fun onBindViewHolder(holder: AssetHolder, position: Int) {

        /**
         * A null courseComments gives a null comment here. Every text below then falls back to
         * empty or "null", and none of the tap listeners call back.
         */
        val couresComment   =   courseDetails.courseComments?.get(position)

        /**
         * Glide loads the profile picture URL into imgProfile, using request options built from
         * colorGrayBg.
         */
        Glide.with(context).applyDefaultRequestOptions(
            GlideImageHelper.instance.getDefaultRequestOptions(
                R.color.colorGrayBg,
                R.color.colorGrayBg
            )
        ).load(couresComment?.profilePicUrl)
            .into(holder.itemView.imgProfile)

        /**
         * With a null comment or null name parts, each missing part is shown as empty text.
         */
        holder.itemView.txtLearnerName.text             =  couresComment?.lFname.orEmpty()+" "+couresComment?.lLname.orEmpty()+" | "+couresComment?.roleBy.orEmpty()
        holder.itemView.txtLearnerTime.text             =  couresComment?.commentDateTime
        holder.itemView.txtLearnerTitle.text            =  couresComment?.comments

        /**
         * Views are recycled, so a row may still carry the brand tint from an earlier comment.
         * Each bind first resets both icons to the tint lists declared on the views, and only then
         * applies the highlights below.
         */
        holder.itemView.imgCommentCount.background.setTintList(holder.itemView.imgCommentCount.backgroundTintList)
        holder.itemView.imgCommentCount.drawable.setTintList(holder.itemView.imgCommentCount.imageTintList)
        holder.itemView.imgCommentLike.background.setTintList(holder.itemView.imgCommentLike.backgroundTintList)
        holder.itemView.imgCommentLike.drawable.setTintList(holder.itemView.imgCommentLike.imageTintList)

        /**
         * A null comment gives a null totalComments, which is not 0, so it is highlighted too. For
         * example, totalComments 3 gives a brand background with a white icon.
         */
        if(couresComment?.totalComments != 0){
            holder.itemView.imgCommentCount.background.setTint(brandColor)
            holder.itemView.imgCommentCount.drawable.setTint(ContextCompat.getColor(context, R.color.white))
        }
        /**
         * The like button is highlighted when one of the likes is the signed-in user's.
         */
        if(couresComment?.totalLikes != 0){
            try{
                // Ids are compared as strings, userId.toString() against the stored "userId"
                // preference. The == true check turns a null likes list into false.
                val likedByMe = couresComment?.likes?.any { it.userId.toString() == SharedPreferenceUtil.readString("userId") } == true
                if(likedByMe){
                    holder.itemView.imgCommentLike.background.setTint(brandColor)
                    holder.itemView.imgCommentLike.drawable.setTint(ContextCompat.getColor(context, R.color.white))

                }
            }catch (e:Exception){
                Log.e("Exception here : ","Exception in Likes")
            }
        }

        /**
         * On a null comment the nullable toString gives the text "null".
         */
        holder.itemView.txtCommentCount.text            =  couresComment?.totalComments.toString()
        holder.itemView.txtCommentlike.text             =  couresComment?.totalLikes.toString()

        /**
         * The options panel is hidden on every bind, so a recycled row never shows a panel that
         * was opened for another comment.
         */
        holder.itemView.commentMenuOptions.visibility           =   View.GONE

        /**
         * Only an explicit false hides the menu icon. A null comment or a null isEditDelete leaves
         * it visible.
         */
        if(couresComment?.isEditDelete == false){
            holder.itemView.imgCommentMenu.visibility           =   View.GONE
        }else{
            holder.itemView.imgCommentMenu.visibility           =   View.VISIBLE
        }

        holder.itemView.imgCommentMenu.setOnClickListener {
            showCommentMenu(holder,it)
        }

        /**
         * The delete, edit, reply and detail handlers pass the comment captured at this bind.
         */
        holder.itemView.commentDeleteLayout.setOnClickListener {
            if (couresComment != null) listener.launchDeleteComment(couresComment)
        }
        holder.itemView.commentCloseLayout.setOnClickListener {
            hideCommentMenu(holder,it)
        }
        holder.itemView.commentEditLayout.setOnClickListener {
            if (couresComment != null) listener.launchEditComment(couresComment)
        }

        holder.itemView.imgCommentReply.setOnClickListener {
            if (couresComment != null) listener.launchReplyComment(couresComment)
        }

        holder.itemView.imgCommentLike.setOnClickListener {
            // With no likes, the like is sent straight away. Otherwise it is sent only when none of
            // the likes is the signed-in user's.
            if (couresComment?.totalLikes == 0) {
                if (couresComment != null) listener.launchLikeComment(couresComment)
            } else {
                try {
                    // This is the same test used for the highlight above. A tap on a comment the
                    // user already liked only logs a message.
                    val likedByMe = couresComment?.likes?.any { it.userId.toString() == SharedPreferenceUtil.readString("userId") } == true
                    if (likedByMe) {
                        Log.e(" if like id ", "already liked")
                    } else if (couresComment != null) {
                        listener.launchLikeComment(couresComment)
                    }
                } catch (e: Exception) {
                    Log.e("Exception here : ", "Exception in Likes")
                }
            }
        }

        holder.itemView.txtLearnerTitle.setOnClickListener {
            if (couresComment != null) listener.launchCommentDetail(couresComment)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssetHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val listItem = layoutInflater.inflate(R.layout.layout_course_comment, parent, false)
        return AssetHolder(listItem)
    }

    override fun getItemCount(): Int {
        return commentList?.size ?: 0
    }

    // The adapter's taps call the edit, delete, detail, reply and like callbacks.
    interface CourseCommentAdapterListener{

        fun launchEditComment(couresComment: CourseComments)
        fun launchDeleteComment(couresComment: CourseComments)
        fun launchAddComment(couresComment: CourseComments)
        fun launchCommentDetail(couresComment: CourseComments)
        fun launchReplyComment(couresComment: CourseComments)
        fun launchLikeComment(couresComment: CourseComments)
        fun launchAsset(couresComment: CourseComments,position: Int)

    }

    // Opening and closing only toggle commentMenuOptions in the given row. The view argument is
    // not read.
    private fun showCommentMenu(holder: AssetHolder, view:View){
        holder.itemView.commentMenuOptions.visibility     =   View.VISIBLE
    }

    private fun hideCommentMenu(holder: AssetHolder, view:View){
        holder.itemView.commentMenuOptions.visibility     =   View.GONE
    }







}
