/*
 * Binds each TeamCourseCompletion to a row showing the member's first and last name, their
 * completion percentage followed by a percent sign, and a profile picture. The picture is loaded
 * through Glide with the dashboard banner as placeholder and error image.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.prilatec.learninghub.R
import com.prilatec.learninghub.components.RoundRectCornerImageView
import com.prilatec.learninghub.models.dashboard.TeamCourseCompletion
import com.prilatec.learninghub.utils.GlideImageHelper

class DashboardTeamCourseCompletionAdapter(var context: Context,private val dataSource:ArrayList<TeamCourseCompletion>) : RecyclerView.Adapter<DashboardTeamCourseCompletionAdapter.MyViewHolder>()
{
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    override fun getItemCount(): Int {
        return  dataSource.size
    }



    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {



        val teamCourseCompletion = dataSource[position]
        holder.itemView.findViewById<TextView>(R.id.tvName).text = teamCourseCompletion.lFname+"   "+teamCourseCompletion.lLname
        // The percentage is rendered with its own toString and then "%" is appended. For example,
        // a value of 80 shows as "80%".
        holder.itemView.findViewById<TextView>(R.id.tvPercentage).text = teamCourseCompletion.percentage.toString()+"%"

        Glide.with(context)
            .applyDefaultRequestOptions(
                GlideImageHelper.instance.getDefaultRequestOptions(
                    R.drawable.dashboard_banner, R.drawable.dashboard_banner
                )
            ).load(
                if (teamCourseCompletion.profilePic?.isNotEmpty() == true) teamCourseCompletion.profilePic else R.drawable.ic_close_drawer
            )
            .into(holder.itemView.findViewById<RoundRectCornerImageView>(R.id.ivProfilePic))

        Log.e("position=",position.toString())


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.team_course_completion_item, parent, false)
        return MyViewHolder(itemView)
    }


}
