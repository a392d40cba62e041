/*
 * Binds leaderboard rankings to horizontal rows. Each row shows a zero-padded rank, the first and
 * last name, the points and a profile picture loaded with Glide. When noOfBadges is false, the
 * first row is highlighted with colorLeaderTop and every other row is set to white. When it is
 * true, the background is never changed and keeps whatever the layout or a recycled row already
 * has.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.util.Log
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

class DashboardLeaderboardAdapter(var context: Context,private val dataSource:List<MyLeaderBoardsRanking>,private val noOfBadges: Boolean = false) : RecyclerView.Adapter<DashboardLeaderboardAdapter.MyViewHolder>()
{
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    override fun getItemCount(): Int {
        return  dataSource.size
    }



    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {



        val myLeaderboardAll = dataSource[position]
        // srNo is converted to a string and padded by padRank, so a rank of 7 shows as "07".
        holder.itemView.findViewById<TextView>(R.id.tvLeaderRank).text = padRank(myLeaderboardAll.srNo.toString())

        holder.itemView.findViewById<TextView>(R.id.tvLeader).text = myLeaderboardAll.lFname+"  "+myLeaderboardAll.lLname
        holder.itemView.findViewById<TextView>(R.id.tvBadgesPoints).text = myLeaderboardAll.points.toString()

        Glide.with(context)
            .applyDefaultRequestOptions(
                GlideImageHelper.instance.getDefaultRequestOptions(
                    R.drawable.dashboard_banner, R.drawable.dashboard_banner
                )
            )
            .load(if (myLeaderboardAll.profilePic.isNullOrEmpty().not()) myLeaderboardAll.profilePic else R.drawable.ic_close_drawer)
            .into(holder.itemView.findViewById<RoundRectCornerImageView>(R.id.ivLeader))

        Log.e("position=",position.toString())
        if(!noOfBadges)
        {

            // Both branches set a colour, so a recycled row that once showed rank one does not
            // keep the highlight.
            if(position==0)
                holder.itemView.findViewById<ConstraintLayout>(R.id.leaderboardLayout).setBackgroundColor(context!!.let { ContextCompat.getColor(it, R.color.colorLeaderTop) })
            else
                holder.itemView.findViewById<ConstraintLayout>(R.id.leaderboardLayout).setBackgroundColor(context!!.let { ContextCompat.getColor(it, android.R.color.white) })

        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_leaderboard_horizontal, parent, false)
        return MyViewHolder(itemView)
    }


    /**
     * Adds a leading zero to integers below 10: "5" becomes "05", and "12" stays "12". Text that
     * does not parse is returned unchanged, because the exception is swallowed.
     */
    private fun padRank(rankString: String): String {
        var newRank = rankString
        try {
            val rankInt = Integer.parseInt(rankString)
            if (rankInt < 10) {
                newRank = "0$rankString"
            }
        } catch (e: Exception) {
        }
        return newRank
    }


}
