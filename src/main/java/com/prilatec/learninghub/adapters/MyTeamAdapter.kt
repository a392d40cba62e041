/*
 * Shows one card per team member in a RecyclerView, with name, role, a profile picture loaded with
 * Glide and four task-status counts captioned from labelMap. onCreateViewHolder inflates the row,
 * and onBindViewHolder fills it from the member at that position and wires its taps to
 * MyTeamAdapterListener. The same status keys "0", "1", "3" and "4" read each count and are sent
 * back when that count's area is tapped, so every count stays paired with its tap target.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.myteam.MyTeamMembers
import com.prilatec.learninghub.utils.brandColor
import de.hdodenhof.circleimageview.CircleImageView

class MyTeamAdapter(
    private val context: Context,
    private val labelMap: Map<String, String>,
    private var list: ArrayList<MyTeamMembers>,
    private val myTeamAdapterListener: MyTeamAdapterListener
) :
    RecyclerView.Adapter<MyTeamAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Any exception while binding is printed and the rest of this row's steps are skipped.
        // Views set before the failure keep their new values, while later views, click listeners
        // included, keep whatever a recycled holder had from its previous item.
        try {

            val teamMember = list[position]

            holder.itemView.findViewById<TextView>(R.id.txtUserName).text =
                "" + teamMember.info?.lFname + " " + teamMember.info?.lLname
            holder.itemView.findViewById<TextView>(R.id.txtRole).text =
                teamMember.info?.lRole
            holder.itemView.findViewById<TextView>(R.id.txtNotStarted).text =
                "${labelMap["not_started"]}"
            holder.itemView.findViewById<TextView>(R.id.txtCompleted).text =
                "${labelMap["completed"]}"
            holder.itemView.findViewById<TextView>(R.id.txtInProgress).text =
                "${labelMap["in_progress"]}"
            holder.itemView.findViewById<TextView>(R.id.txtNotCompleted).text =
                "${labelMap["not_completed"]}"

            // A member with no status map, or no entry for a key, shows 0: for example status
            // {"3": 2} gives Completed 2 and the other three counts 0.
            holder.itemView.findViewById<TextView>(R.id.txtNotStartedValue).text =
                "${teamMember.status?.get("0") ?: 0}"
            holder.itemView.findViewById<TextView>(R.id.txtCompletedValue).text =
                "${teamMember.status?.get("3") ?: 0}"
            holder.itemView.findViewById<TextView>(R.id.txtInProgressValue).text =
                "${teamMember.status?.get("1") ?: 0}"
            holder.itemView.findViewById<TextView>(R.id.txtNotCompletedValue).text =
                "${teamMember.status?.get("4") ?: 0}"

            (holder.itemView.findViewById<ConstraintLayout>(R.id.clViewTeam).background as GradientDrawable).setTint(
                brandColor
            )

            // Glide ties the request to the target view, so rebinding a recycled row replaces the
            // earlier load for that image view.
            Glide.with(context).load("${teamMember.info?.profilePic}").into(
                holder.itemView.findViewById<CircleImageView>(R.id.imgMyTeamProfile)
            )

            Log.e("profile url 80 ", "${teamMember.info?.profilePic}")

            // Only a userType of exactly "3" shows the view-team area; a null info or userType
            // compares unequal, so the area is hidden.
            if (teamMember.info?.userType.equals("3")) {
                holder.itemView.findViewById<ConstraintLayout>(R.id.clViewTeam).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<ConstraintLayout>(R.id.clViewTeam).visibility = View.GONE
            }

            holder.itemView.findViewById<ConstraintLayout>(R.id.clViewTeam).setOnClickListener {
                Log.e("lid : ","${teamMember.info?.lId}")
                // The lId is passed as a string built by interpolation, not as the model's own
                // value.
                myTeamAdapterListener.onViewTeamClicked("${teamMember.info?.lId}")
            }

            holder.itemView.findViewById<ConstraintLayout>(R.id.myTeamLayout).setOnClickListener {
                myTeamAdapterListener.onDetailClicked(teamMember)
            }
            holder.itemView.findViewById<ImageView>(R.id.imgEmail).setOnClickListener {
                // A tap is ignored when info or lMail is null. This lambda runs on tap, outside
                // the try block in onBindViewHolder.
                teamMember.info?.lMail?.let { myTeamAdapterListener.onEmailClicked(it) }
            }

            // Each status area reports the same key its count was read with, so tapping Completed
            // sends "3" and tapping In Progress sends "1".
            holder.itemView.findViewById<RelativeLayout>(R.id.layoutNotStarted).setOnClickListener {
                myTeamAdapterListener.onStatusClicked("0", teamMember)
            }

            holder.itemView.findViewById<RelativeLayout>(R.id.layoutCompleted).setOnClickListener {
                myTeamAdapterListener.onStatusClicked("3", teamMember)
            }

            holder.itemView.findViewById<RelativeLayout>(R.id.layoutInProgress).setOnClickListener {
                myTeamAdapterListener.onStatusClicked("1", teamMember)
            }

            holder.itemView.findViewById<RelativeLayout>(R.id.layoutNotCompleted).setOnClickListener {
                myTeamAdapterListener.onStatusClicked("4", teamMember)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the root's layout params from the XML apply.
        return MyViewHolder(inflater.inflate(R.layout.layout_my_team_list, parent, false))
    }

    /**
     * The adapter decides nothing about navigation or email; every tap is handed to the host
     * through these callbacks.
     */
    public interface MyTeamAdapterListener {
        fun onViewTeamClicked(lId: String)
        fun onDetailClicked(teamMember: MyTeamMembers)
        fun onEmailClicked(email: String)
        fun onStatusClicked(status: String, teamMember: MyTeamMembers)
    }

}
