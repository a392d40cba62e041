/*
 * Binds a list of third-level comments into rows inflated from layout_course_sub_comment, filling
 * the avatar, name line, time, text and like count on each bind. Reply, comment-count and
 * nested-comment views are hidden on every bind, and the options menu is shown only through its
 * own click. Clicks on edit, delete and like are passed to CourseSubSubCommentAdapterListener with
 * string ids, and the adapter never changes the list itself. Both getItemCount and
 * onBindViewHolder read displayedComments, and every click lambda reads the item at the position
 * passed to the bind that set it.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.discussionforum.CourseSubSubCommentsModel
import com.prilatec.learninghub.utils.GlideImageHelper
import com.prilatec.learninghub.utils.getBrandColor
import de.hdodenhof.circleimageview.CircleImageView

class CourseSubSubCommentAdapter constructor(
    private val context: Context,
    private val labelMap: HashMap<String, String>,
    private val fromUpcoming: Boolean,
    private val subSubCommentList: List<CourseSubSubCommentsModel>,
    private val courseCommentAdapterListener: CourseSubSubCommentAdapterListener,
    val allowAccess: Boolean = false
) :
    RecyclerView.Adapter<CourseSubSubCommentAdapter.AssetHolder>() {

    /**
     * Starts as the constructor list; being nullable, it makes getItemCount report 0 rows when
     * null.
     */
    private var displayedComments: List<CourseSubSubCommentsModel>? = subSubCommentList

    override fun getItemCount(): Int {
        val comments = displayedComments
        return if (comments != null)
            comments.size
        else
            0
    }

    override fun onBindViewHolder(holder: AssetHolder, position: Int) {
        Log.e("commentList details", displayedComments.toString())
        val commentList = displayedComments
        Log.e("comment details", commentList.toString())
        // Both arguments given to the default request options are R.color.colorGrayBg, and the
        // image goes into the round imgProfile view.
        Glide.with(context).applyDefaultRequestOptions(
            GlideImageHelper.getInstance().getDefaultRequestOptions(
                R.color.colorGrayBg,
                R.color.colorGrayBg
            )
        ).load(commentList?.get(position)?.profilePicUrl)
            .into(holder.itemView.findViewById<CircleImageView>(R.id.imgProfile))
        // Shown as "first last | role". A missing part is shown as empty text.
        holder.itemView.findViewById<TextView>(R.id.txtLearnerName).text =
            commentList?.get(position)?.lFname.orEmpty()
                .plus(" ")
                .plus(commentList?.get(position)?.lLname.orEmpty())
                .plus(" | ")
                .plus(commentList?.get(position)?.roleBy.orEmpty())
        holder.itemView.findViewById<TextView>(R.id.txtLearnerTime).text =
            commentList?.get(position)?.commentDateTime
        holder.itemView.findViewById<TextView>(R.id.txtLearnerTitle).text =
            commentList?.get(position)?.comments
        // Only a count of exactly 0 clears the tints; a null totalLikes or a null item also fails
        // this test (null == 0 is false), so those rows take the tinted branch, as does a count of
        // 3.
        if (commentList?.get(position)?.totalLikes == 0) {
            holder.itemView.findViewById<ImageView>(R.id.imgCommentLike).background?.setTintList(null)
            holder.itemView.findViewById<ImageView>(R.id.imgCommentLike).drawable?.setTintList(null)
        } else {
            // Here background and drawable are used without null checks, so if either is null the
            // exception is caught and logged, and the icon keeps whatever tint the recycled view
            // already had.
            try {
                holder.itemView.findViewById<ImageView>(R.id.imgCommentLike).background.setTint(getBrandColor())
                holder.itemView.findViewById<ImageView>(R.id.imgCommentLike).drawable.setTint(
                    ContextCompat.getColor(
                        context,
                        R.color.white
                    )
                )
            } catch (e: Exception) {
                Log.e("Exception here : ", "Exception in Likes")
            }
        }
        // A null totalLikes turns into the text "null", because toString on a nullable Int does
        // that.
        holder.itemView.findViewById<TextView>(R.id.txtCommentlike).text =
            commentList?.get(position)?.totalLikes.toString()
        // These are reset on every bind because rows are recycled; the menu card is hidden here
        // even if it was opened on a row shown earlier.
        holder.itemView.findViewById<TextView>(R.id.txtCommentCount).visibility = View.GONE
        holder.itemView.findViewById<ImageView>(R.id.imgCommentCount).visibility = View.GONE

        holder.itemView.findViewById<ConstraintLayout>(R.id.subSubCommentLayout).visibility = View.GONE
        holder.itemView.findViewById<ImageView>(R.id.imgCommentReply).visibility = View.GONE
        holder.itemView.findViewById<CardView>(R.id.commentMenuOptions).visibility = View.GONE

        // Only an explicit false hides the menu icon; true or a null flag shows it.
        if (commentList?.get(position)?.isEditDelete == false) {
            holder.itemView.findViewById<ImageView>(R.id.imgCommentMenu).visibility = View.GONE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.imgCommentMenu).visibility = View.VISIBLE

        }

        // Opening the menu only makes the card visible, and commentCloseLayout hides it again.
        holder.itemView.findViewById<ImageView>(R.id.imgCommentMenu).setOnClickListener { v ->
            holder.itemView.findViewById<CardView>(R.id.commentMenuOptions).visibility = View.VISIBLE
        }

        // The id is sent through toString, so a null id arrives as "null", while the comment text
        // is forced with !!, which throws at click time if it is null.
        holder.itemView.findViewById<ConstraintLayout>(R.id.commentDeleteLayout).setOnClickListener { v ->
            courseCommentAdapterListener.launchDeleteComment(
                commentList?.get(position)?.id.toString(),
                commentList?.get(position)?.comments!!
            )
        }

        holder.itemView.findViewById<ConstraintLayout>(R.id.commentCloseLayout).setOnClickListener { v ->
            holder.itemView.findViewById<CardView>(R.id.commentMenuOptions).visibility = View.GONE

        }

        // Unlike delete, edit passes the comment through toString, so a null text arrives as
        // "null" instead of throwing.
        holder.itemView.findViewById<ConstraintLayout>(R.id.commentEditLayout).setOnClickListener { v ->
            courseCommentAdapterListener.launchEditComment(
                commentList?.get(position)?.id.toString(),
                commentList?.get(position)?.comments.toString()
            )
        }

        // Both branches send the same courseId and id, so whether this likes or unlikes is left to
        // the listener; only the non-zero branch catches and logs an exception thrown by it.
        holder.itemView.findViewById<ImageView>(R.id.imgCommentLike).setOnClickListener { v ->
            if (commentList?.get(position)?.totalLikes == 0) {
                courseCommentAdapterListener.launchLikeComment(
                    commentList?.get(position)?.courseId.toString(),
                    commentList?.get(position)?.id.toString()
                )
            } else {
                try {
                    courseCommentAdapterListener.launchLikeComment(
                        commentList?.get(position)?.courseId.toString(),
                        commentList?.get(position)?.id.toString()
                    )

                } catch (e: Exception) {
                    Log.e("Exception here : ", "Exception in Likes")
                }
            }
        }

        holder.itemView.findViewById<TextView>(R.id.txtLearnerTitle).setOnClickListener { v ->

        }

        holder.itemView.findViewById<ImageView>(R.id.imgCommentReply).setOnClickListener { v ->

        }
    }

    /**
     * Inflated with attachToRoot false, as RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssetHolder {
        val courseView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_course_sub_comment, parent, false)
        return AssetHolder(courseView)
    }

    /**
     * Holds no view references, so every bind looks views up again with findViewById.
     */
    class AssetHolder(courseView: View) :
        RecyclerView.ViewHolder(courseView) {
    }


    /**
     * Of these callbacks, this adapter calls only launchEditComment, launchDeleteComment and
     * launchLikeComment.
     */
    interface CourseSubSubCommentAdapterListener {
        fun launchAsset(couresComment: List<CourseSubSubCommentsModel>?, position: Int)

        fun launchCommentDetail(couresComment: List<CourseSubSubCommentsModel>?)

        fun launchAddComment(couresComment: List<CourseSubSubCommentsModel>?)
        fun launchEditComment(
            commentId: String,
            comment: String
        )

        fun launchDeleteComment(
            commentId: String,
            commentVal: String
        )

        fun launchLikeComment(
            courseId: String,
            commentId: String
        )

        fun launchReplyComment(
            commentId: String
        )
    }

}
