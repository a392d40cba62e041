/*
 * Binds a list of leaderboard ranking rows into a RecyclerView, using one of three row layouts
 * chosen by the constructor's layoutType. onCreateViewHolder inflates that layout and stores the
 * parent's context. onBindViewHolder then routes each row to a horizontal or vertical binder. Both
 * binders fill name, rank and points text and load the profile picture with Glide.
 */
package com.prilatec.learninghub.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.prilatec.learninghub.R
import com.prilatec.learninghub.components.RoundRectCornerImageView
import com.prilatec.learninghub.models.leaderboard.MyLeaderBoardsRanking
import com.prilatec.learninghub.utils.GlideImageHelper
import com.prilatec.learninghub.utils.LeaderboardLayoutType

import de.hdodenhof.circleimageview.CircleImageView

/**
 * arrLeader supplies the rows, and layoutType applies to every row, not per item. noBadge only
 * matters in the vertical layout, where it turns off the first-row background colouring.
 */
class LeaderRecyclerAdapter(private val arrLeader: List<MyLeaderBoardsRanking>,
                            private val noBadge: Boolean,
                            private val layoutType: Int,
                            private val screenWidth: Int = 0
) : RecyclerView.Adapter<LeaderRecyclerAdapter.ViewHolder>() {
    /**
     * Set from the parent in each onCreateViewHolder call; the bind methods read it, relying on
     * RecyclerView creating a holder before it binds one.
     */
    lateinit var context: Context

    /**
     * Left-pads single-digit ranks with a zero, so "7" becomes "07" and "12" stays "12". A null or
     * non-numeric string throws inside the try, and is returned unchanged.
     */
    private fun formatRank(rankString: String?): String? {
        var rank = rankString
        try {
            if (rank?.toInt()!! < 10) {
                rank = "0$rank"
            }
        } catch (ignore: Exception) {
        }

        return rank
    }

    override fun getItemCount(): Int {
        return arrLeader.size
    }

    /**
     * A row flagged addSeeAllView gets type 11; every other row's type is its own position, so a
     * recycled holder is only handed back for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return if (arrLeader[position].addSeeAllView) 11 else position
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val leaderItem = arrLeader[position]
        // Layout is picked from layoutType, matching onCreateViewHolder; with value 11 the
        // inflated view is left as it is.
        when (layoutType) {
            11 -> {
            }
            LeaderboardLayoutType.HORIZONTAL -> {
                bindHorizontalItem(holder, leaderItem,position)
            }
            else -> {
                bindVerticalItem(holder, leaderItem,position)
            }
        }
    }

    private fun bindHorizontalItem(holder: ViewHolder, leaderItem: MyLeaderBoardsRanking,position: Int) {
        with(holder.itemView) {
            findViewById<TextView>(R.id.tvLeaderRank).text = formatRank(leaderItem.srNo.toString())
            // First and last names are joined with two spaces.
            findViewById<TextView>(R.id.tvLeader).text = leaderItem.lFname + "  " + leaderItem.lLname
            findViewById<TextView>(R.id.tvBadgesPoints).text = leaderItem.points.toString()
            // Both default-request arguments are the same banner drawable; an empty profilePic
            // loads a bundled drawable instead of a URL.
            Glide.with(this@LeaderRecyclerAdapter.context)
                    .applyDefaultRequestOptions(GlideImageHelper.instance.getDefaultRequestOptions(R.drawable.dashboard_banner, R.drawable.dashboard_banner))
                    .load(if (leaderItem.profilePic.isNotEmpty()) leaderItem.profilePic else R.drawable.ic_close_drawer)
                    .into(findViewById<RoundRectCornerImageView>(R.id.ivLeader))
            // Horizontal rows always get a white background, whatever the rank.
            findViewById<ConstraintLayout>(R.id.leaderboardLayout).setBackgroundColor(ContextCompat.getColor(this@LeaderRecyclerAdapter.context, android.R.color.white))
        }
    }

    private fun bindVerticalItem(holder: ViewHolder, leaderItem: MyLeaderBoardsRanking, position: Int) {
        with(holder.itemView){
            findViewById<TextView>(R.id.tvLeader).text = leaderItem.lFname + "  " + leaderItem.lLname
            findViewById<TextView>(R.id.tvLeaderRank).text = leaderItem.srNo.toString()
            findViewById<TextView>(R.id.tvLeaderPoints).text = leaderItem.points.toString()
            if (!noBadge){
                // Only position 0 gets the top-leader colour and all other rows are set white;
                // when noBadge is true the layout's own background is kept.
                findViewById<ConstraintLayout>(R.id.clLeaderBoard).setBackgroundColor( ContextCompat.getColor(this@LeaderRecyclerAdapter.context,if (position==0) R.color.colorLeaderTop else android.R.color.white) )
            }
            Glide.with(this@LeaderRecyclerAdapter.context)
                    .applyDefaultRequestOptions(GlideImageHelper.instance.getDefaultRequestOptions(R.drawable.dashboard_banner, R.drawable.dashboard_banner))
                    .load(if (leaderItem.profilePic.isNotEmpty()) leaderItem.profilePic else R.drawable.ic_close_drawer)
                    .into(findViewById<CircleImageView>(R.id.imgLeaderboard))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        return when (layoutType) {
            11 -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.see_all_layout, parent, false))
            LeaderboardLayoutType.HORIZONTAL -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_leaderboard_horizontal, parent, false))
            else -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_leaderboard, parent, false))
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Works in dp. A 1080 px screen at density 3.0 is 360 dp, so a 100 dp column gives 3.6 + 0.5,
     * truncated to 4.
     */
    fun calculateNoOfColumns(context: Context, columnWidthDp: Float): Int {
        val displayMetrics = context.resources.displayMetrics
        val screenWidthDp = displayMetrics.widthPixels / displayMetrics.density
        return (screenWidthDp / columnWidthDp + 0.5).toInt() // +0.5 for correct rounding to int.
    }
}
