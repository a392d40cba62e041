/*
 * Binds a list of course discussion sub-comments into rows showing author, time, text, reply and
 * like counts, and, when a row has replies, a nested list driven by CourseSubSubCommentAdapter.
 * Row data is read from subCommentList at bind time, and again when a row is clicked, through the
 * position captured during that bind. Delete, edit, like, reply and detail actions from a row,
 * plus delete, edit and like from nested rows, are all handed to one CourseCommentAdapterListener,
 * and the adapter itself never changes the list. Because rows are recycled, each bind resets the
 * menu visibility, nested layout and icon tints left by an earlier bind.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.prilatec.learninghub.R
import com.prilatec.learninghub.gson.mycourse.CourseComments
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.models.discussionforum.CourseSubCommentModel
import com.prilatec.learninghub.models.discussionforum.CourseSubSubCommentsModel
import com.prilatec.learninghub.utils.GlideImageHelper
import com.prilatec.learninghub.utils.getBrandColor

import kotlinx.android.synthetic.main.layout_course_sub_comment.view.*

class CourseSubCommentAdapter(
    private val context: Context,
    private val labelMap: HashMap<String, String>,
    private val fromUpcoming: Boolean,
    private val courseDetails: CourseDetails,
    private val type: String,
    private val courseCommentList: MutableList<CourseComments>,
    private val courseSubCommentList: MutableList<CourseSubCommentModel>,
    private val courseCommentAdapterListener: CourseCommentAdapterListener,
    val allowAccess: Boolean = false
) : RecyclerView.Adapter<CourseSubCommentAdapter.AssetHolder>() {

    private var commentList: MutableList<CourseComments>? = courseCommentList
    // Holds the same list object passed to the constructor, so changes the host makes to that list
    // show up here once the adapter is notified.
    private var subCommentList: MutableList<CourseSubCommentModel>? = courseSubCommentList

    // Callbacks the host implements; in this adapter, rows call delete, edit, like, reply and
    // comment detail, while asset and add-comment are not called.
    interface CourseCommentAdapterListener {
        fun launchAsset(
            couresComment: MutableList<CourseSubCommentModel>?,
            position: Int
        )

        fun launchAddComment(couresComment: MutableList<CourseSubCommentModel>?)

        fun launchDeleteComment(commentId: String, commentVal: String)

        fun launchCommentDetail(couresComment: MutableList<CourseSubCommentModel>?)

        fun launchEditComment(commentId: String, comment: String)

        fun launchReplyComment(commentId: String, isCommentReply: Boolean)

        fun launchLikeComment(courseId: String, commentId: String)
    }

    // Holds no view references; rows reach their views through synthetic lookups on itemView.
    class AssetHolder(courseView: View) : RecyclerView.ViewHolder(
            courseView
        )

    // Row count follows the sub-comment list, with zero if the list is null.
    override fun getItemCount(): Int {
        return subCommentList?.size ?: 0
    }

    override fun onBindViewHolder(
        holder: AssetHolder,
        position: Int
    ) {
        Log.e("commentList details", subCommentList.toString())
        Log.e("comment details", subCommentList.toString())
        // The profile picture loads with request options built from the gray background color, so
        // an empty or missing URL leaves a gray image.
        Glide.with(context)
            .applyDefaultRequestOptions(
                GlideImageHelper.getInstance().getDefaultRequestOptions(R.color.colorGrayBg, R.color.colorGrayBg)
            )
            .load(subCommentList?.get(position)?.profilePicUrl).into(holder.itemView.imgProfile)
        // A null name part or role is shown as empty text.
        holder.itemView.txtLearnerName.text =
            subCommentList?.get(position)?.lFname.orEmpty() + " " + subCommentList?.get(position)?.lLname.orEmpty() + " | " + subCommentList?.get(position)?.roleBy.orEmpty()
        holder.itemView.txtLearnerTime.text = subCommentList?.get(position)?.commentDateTime
        holder.itemView.txtLearnerTitle.text = subCommentList?.get(position)?.comments

        // Rows with a nonzero reply count get a brand-tinted reply icon and a nested reply list;
        // other rows hide the list and restore the icon's own tint.
        if (subCommentList?.get(position)?.totalComments != 0) {
            try {
                holder.itemView.imgCommentCount.background.setTint(getBrandColor())
                holder.itemView.imgCommentCount.drawable.setTint(ContextCompat.getColor(context, R.color.white))

                // Replies are copied into a fresh list, so the nested adapter does not share the
                // model's list.
                val subSubCommentList: MutableList<CourseSubSubCommentsModel> = mutableListOf()
                // If courseSubComments is null, the !! throws, and the catch skips the layout and
                // adapter setup below for this row.
                subSubCommentList.addAll(subCommentList?.get(position)?.courseSubComments!!)

                val subComment = (subCommentList?.get(position)?.courseSubComments)
                Log.e("subComment", subComment!!.toString())

                holder.itemView.subSubCommentLayout.visibility = View.VISIBLE;
                // A new layout manager and nested adapter are set on every bind, so a recycled row
                // never keeps another row's replies.
                holder.itemView.recyclerViewSubSubComment.layoutManager = LinearLayoutManager(
                    context, LinearLayoutManager.VERTICAL,
                    false
                )
                // Only delete, edit and like from nested rows are forwarded to this adapter's
                // listener, so the host handles those actions on replies the same way as on
                // sub-comments.
                holder.itemView.recyclerViewSubSubComment.adapter =
                    CourseSubSubCommentAdapter(
                        context, labelMap, false,
                        subSubCommentList,
                        object : CourseSubSubCommentAdapter.CourseSubSubCommentAdapterListener {
                            override fun launchAsset(
                                couresComment: List<CourseSubSubCommentsModel>?,
                                position: Int
                            ) {
                                TODO("Not yet implemented")
                            }

                            override fun launchAddComment(couresComment: List<CourseSubSubCommentsModel>?) {
                                TODO("Not yet implemented")
                            }

                            override fun launchDeleteComment(
                                commentId: String,
                                commentVal: String
                            ) {
                                courseCommentAdapterListener.launchDeleteComment(commentId, commentVal)
                            }

                            override fun launchCommentDetail(couresComment: List<CourseSubSubCommentsModel>?) {
                                TODO("Not yet implemented")
                            }

                            override fun launchEditComment(commentId: String, comment: String) {
                                courseCommentAdapterListener.launchEditComment(commentId, comment)
                            }

                            override fun launchReplyComment(commentId: String) {
                                TODO("Not yet implemented")
                            }

                            override fun launchLikeComment(courseId: String, commentId: String) {
                                courseCommentAdapterListener.launchLikeComment(courseId, commentId)
                            }

                        }
                    )
            } catch (e: Exception) {
                //IgnoreException
            }


        } else {
            holder.itemView.subSubCommentLayout.visibility = View.GONE
            // Resetting to the tint lists declared on the view undoes a brand tint a recycled row
            // may still carry from an earlier bind.
            holder.itemView.imgCommentCount.background?.setTintList(ViewCompat.getBackgroundTintList(holder.itemView.imgCommentCount))
            holder.itemView.imgCommentCount.drawable?.setTintList(ImageViewCompat.getImageTintList(holder.itemView.imgCommentCount))
        }


        // A nonzero like count tints the like icon with the brand color and a white glyph; a
        // failure only logs and leaves the earlier tint.
        if (subCommentList?.get(position)?.totalLikes != 0) {
            try{
                holder.itemView.imgCommentLike.background.setTint(getBrandColor())
                holder.itemView.imgCommentLike.drawable.setTint(ContextCompat.getColor(context, R.color.white))
            }catch (e: Exception){
                Log.e("Exception here : ","Exception in Likes")
            }
        } else {
            // As with the reply icon, a zero count restores the view's declared tints.
            holder.itemView.imgCommentLike.background?.setTintList(ViewCompat.getBackgroundTintList(holder.itemView.imgCommentLike))
            holder.itemView.imgCommentLike.drawable?.setTintList(ImageViewCompat.getImageTintList(holder.itemView.imgCommentLike))
        }


        holder.itemView.txtCommentCount.text = subCommentList?.get(position)?.totalComments.toString()
        holder.itemView.txtCommentlike.text = subCommentList?.get(position)?.totalLikes.toString()

        // The options menu starts closed on every bind, because a recycled row may have been left
        // open.
        holder.itemView.commentMenuOptions.visibility = View.GONE

        // Only an explicit false hides the menu button; a null flag leaves it visible.
        if (subCommentList?.get(position)?.isEditDelete == false) {
            holder.itemView.imgCommentMenu.visibility = View.GONE
        } else {
            holder.itemView.imgCommentMenu.visibility = View.VISIBLE
        }
        // Tapping the menu button only reveals the options; delete, edit and close act from inside
        // it.
        holder.itemView.imgCommentMenu.setOnClickListener {
            holder.itemView.commentMenuOptions.visibility = View.VISIBLE
        }

        holder.itemView.commentDeleteLayout.setOnClickListener {
            // Delete needs non-null comment text because of the !!, while edit below passes the
            // text through toString.
            courseCommentAdapterListener.launchDeleteComment(
                subCommentList?.get(position)?.id.toString(),
                subCommentList?.get(position)?.comments!!
            )
        }

        holder.itemView.commentCloseLayout.setOnClickListener {
            holder.itemView.commentMenuOptions.visibility = View.GONE
        }

        holder.itemView.commentEditLayout.setOnClickListener {
            courseCommentAdapterListener.launchEditComment(
                subCommentList?.get(position)?.id.toString(),
                subCommentList?.get(position)?.comments.toString()
            )
        }

        // Liking sends both the course id and the comment id, taken from the row as it was bound.
        holder.itemView.imgCommentLike.setOnClickListener {
            courseCommentAdapterListener.launchLikeComment(
                subCommentList?.get(position)?.courseId.toString(),
                subCommentList?.get(position)?.id.toString())
        }

        holder.itemView.txtLearnerTitle.setOnClickListener {
            // Tapping the comment text passes the whole sub-comment list, not just this row, to
            // the detail callback.
            courseCommentAdapterListener.launchCommentDetail(subCommentList)
        }
        holder.itemView.imgCommentReply.setOnClickListener {
            // The true flag marks this reply as one made to a comment.
            courseCommentAdapterListener.launchReplyComment(subCommentList?.get(position)?.id.toString(), true)
        }

    }


    // The row is inflated with attachToRoot set to false, because RecyclerView attaches the view
    // itself.
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AssetHolder {
        return AssetHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_course_sub_comment,
                parent, false
            )
        )
    }


}
