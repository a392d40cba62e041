/*
 * Tells DiffUtil how an old course list maps to a new one: items match by id, and a matched item
 * counts as unchanged only if its status also matches.
 */
package com.prilatec.learninghub.mycourses.views

import androidx.recyclerview.widget.DiffUtil
import com.prilatec.learninghub.models.mycourse.Course
import java.util.ArrayList

class MyCoursesUtilCallback(var newCourses: ArrayList<Course>, var oldCourses: ArrayList<Course>): DiffUtil.Callback() {
    override fun getOldListSize() = oldCourses.size

    override fun getNewListSize() = newCourses.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldCourses[oldItemPosition].id == newCourses[newItemPosition].id
    }

    /**
     * Fields other than id and status are not compared, so a course whose other fields change
     * yields no content update.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldCourses[oldItemPosition].id == newCourses[newItemPosition].id &&
                oldCourses[oldItemPosition].status == newCourses[newItemPosition].status
    }

}
