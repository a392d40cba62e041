/*
 * Callbacks for a course request row: a menu click with its item and ImageView, plus selecting or
 * unselecting by request id.
 */
package com.prilatec.learninghub.listeners

import android.widget.ImageView
import com.prilatec.learninghub.models.courserequest.CourseRequestUIMainModel

interface OnCourseRequestMenuClick {
    fun onMenuClick(data: CourseRequestUIMainModel, view: ImageView)

    fun onSelectCourse(request_id: String)

    fun onUnSelectCourse(request_id: String)
}
