/*
 * Supplies leaderboard names to a spinner through BaseAdapter, one text row per MyLeaderBoard. A
 * selected entry is drawn in the brand colour from SharedPreferenceUtil and the others in the
 * dashboard text colour. updateLeaderBoardList replaces the contents in place and redraws the
 * spinner.
 */
package com.prilatec.learninghub.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.leaderboard.MyLeaderBoard
import com.prilatec.learninghub.utils.SharedPreferenceUtil

import java.util.ArrayList

class LeaderboardSpinnerAdapter(context: Context, leaderList: ArrayList<MyLeaderBoard>)  : BaseAdapter() {

    var context = context

    /**
     * This holds the same ArrayList the caller passed in, so changes made here also show in the
     * caller's list.
     */
    var leaderList = leaderList

    override fun getCount(): Int {
       return leaderList.size
    }

    override fun getItem(position: Int): Any {
        return leaderList[position]
    }

    /**
     * The id is just the position, so it shifts whenever the list is replaced.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, view: View?, viewGroup: ViewGroup): View? {
        // A fresh row is inflated on every call, and the recycled view argument is not reused, so
        // colours set for a previous item never carry over.
        val itemView = LayoutInflater.from(context).inflate(R.layout.custom_spinner_item, null)
        val leaderBoard = leaderList[position]
        itemView.findViewById<TextView>(R.id.tvLanguageName).setText(leaderBoard.leaderboardName)
        if (leaderBoard.isSelected) {
            itemView.findViewById<TextView>(R.id.tvLanguageName).setTextColor(SharedPreferenceUtil.brandColor)
        }else{
            itemView.findViewById<TextView>(R.id.tvLanguageName).setTextColor(ContextCompat.getColor(context, R.color.colorDashboardText))

        }
        return itemView
    }

    /**
     * Clears and refills the shared list; if newlist is that same list, clear() empties it first
     * and the spinner ends up with no items.
     */
    fun updateLeaderBoardList(newlist: List<MyLeaderBoard>) {
        leaderList.clear()
        leaderList.addAll(newlist)
        notifyDataSetChanged()
    }
}
