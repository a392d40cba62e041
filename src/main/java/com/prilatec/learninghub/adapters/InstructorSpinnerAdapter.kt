/*
 * Supplies a spinner-style adapter view with one row per Instructors entry, each showing the
 * instructor's name. Count and items are read straight from the public instructorList, so changes
 * to that list show up the next time rows are requested.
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
import com.prilatec.learninghub.models.Instructors

class InstructorSpinnerAdapter(
        var context: Context,
        var instructorList: ArrayList<Instructors>
) : BaseAdapter() {

    override fun getCount(): Int {
        return instructorList.size
    }

    override fun getItem(position: Int): Any {
        return instructorList[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are plain positions, so an instructor's id changes if the list is reordered.
        return position.toLong()
    }

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        // A new row is inflated on every call and convertView is ignored; with a null root, the
        // layout's root layout parameters are not applied.
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_instructor_spinner_name_layout, null);
        view.findViewById<TextView>(R.id.txtInstructorName).text = instructorList[position].instructorName
        return view
    }
}
