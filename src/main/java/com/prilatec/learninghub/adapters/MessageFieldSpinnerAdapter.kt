/*
 * Feeds a spinner one row per string in msgFieldList, showing each string in the txtInstructorName
 * TextView of item_instructor_spinner_name_layout.
 */
package com.prilatec.learninghub.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.prilatec.learninghub.R

class MessageFieldSpinnerAdapter(var context: Context, var msgFieldList: ArrayList<String>) : BaseAdapter() {
    override fun getCount(): Int {
        return msgFieldList.size
    }

    override fun getItem(position: Int): Any {
        return msgFieldList[position]!!
    }

    /**
     * The id is the position itself, so it only holds for the current list order.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    @SuppressLint("ViewHolder")
    override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View? {
        // The recycled view is ignored and a new row is inflated on every call, hence the
        // ViewHolder lint suppression.
        val rowView: View = LayoutInflater.from(context).inflate(R.layout.item_instructor_spinner_name_layout, null)
        val messageField = msgFieldList[i]
        rowView.findViewById<TextView>(R.id.txtInstructorName).text = messageField
        return rowView
    }
}
