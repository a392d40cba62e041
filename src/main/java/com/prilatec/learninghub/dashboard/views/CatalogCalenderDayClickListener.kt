/*
 * When a catalog calendar day is tapped, this refills the caller's selectedCourses list with the
 * catalog courses that start or end on that day. It then binds the list to the horizontal
 * RecyclerView in the fragment's view and shows or hides the date header, divider and list. Start
 * and end are read as text whose first space-separated token is year-month-day. The tapped day's
 * month, day and year are taken from tokens of Date.toString(). The fragment's view must exist,
 * because requireView is used throughout.
 */
package com.prilatec.learninghub.dashboard.views

import android.os.Build
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.applandeo.materialcalendarview.EventDay
import com.applandeo.materialcalendarview.listeners.OnDayClickListener
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.HorizontalCatalogCalendarAdapter
import com.prilatec.learninghub.models.dashboard.CatalogCalendarModel
import com.prilatec.learninghub.models.dashboard.CatalogCoursesModel

/**
 * The list passed in is shared with the adapter built below, so each tap rewrites the caller's
 * list in place.
 */
class CatalogCalenderDayClickListener(selectedCourses : ArrayList<CatalogCoursesModel> , calendarModel : CatalogCalendarModel , fragment : DashboardFragment, monthNumber : String?) : OnDayClickListener {

    private val selectedCourses = selectedCourses
    private val fragment = fragment
    private val monthNumber = monthNumber
    private val calendarModel = calendarModel

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onDayClick(eventDay: EventDay) {

        val selectedDay = eventDay.calendar
        // Cleared first so that only the tapped day's courses remain.
        selectedCourses.clear()
        // catalogCourse must be non-null. No try surrounds the loop, so a malformed or missing
        // start or end on any course throws out of onDayClick before the list is bound.
        for(ptr in calendarModel.catalogCourse!!.indices){
                val date = calendarModel.catalogCourse?.get(ptr)?.start
            val startDateTimeParts = date.toString().split(" ")
            val startDateParts = startDateTimeParts[0].split("-")
            val startDate = startDateParts[0].toInt().toString() + " - " + (startDateParts[1].toInt() - 1).toString() + " - " + startDateParts[2].toInt().toString()
            Log.e("calendar date:",startDate)
            Log.e("Event date :",eventDay.calendar.time.toString())

            // Date.toString() tokens: [1] month abbreviation, [2] day of month, [5] year
            val eventDateText = eventDay.calendar.time.toString()
            var eventDateTokens = eventDateText.split(" ")
            // For "Tue Mar 05 00:00:00 GMT 2024" the tokens give "05", "Mar" and "2024"; the day
            // and year are compared after toInt.
            var eventDaySplitDate = eventDateTokens[2]
            var eventDaySplitMonth = eventDateTokens[1]
            // The year is read as token 5, so this relies on the time-zone name in Date.toString()
            // being a single token.
            var eventDaySplitYear = eventDateTokens[5]

            fragment.getMonthShortName(monthNumber!!.toInt())

            Log.e("Event date2 :", eventDaySplitDate)
            Log.e("event month",eventDaySplitMonth)
            Log.e("selected month 1",startDateParts[1].toString())

            val endDate = calendarModel.catalogCourse?.get(ptr)?.end
            val endDateTimeParts = endDate.toString().split(" ")
            // A null end becomes the text "null", which has no index 1, so the log below throws
            // for that course.
            val endDateParts = endDateTimeParts[0].split("-")
            Log.e("selected month 1",endDateParts[1].toString())

            // Month, day and year are matched together against either the start or the end.
            if(((eventDaySplitMonth == fragment.getMonthManualName(startDateParts[1].toInt())) && (eventDaySplitDate.toInt() == startDateParts[2].toInt()) && (eventDaySplitYear.toInt() == startDateParts[0].toInt())) || ((eventDaySplitMonth == fragment.getMonthManualName(endDateParts[1].toInt())) && (eventDaySplitDate.toInt() == endDateParts[2].toInt()) && (eventDaySplitYear.toInt() == endDateParts[0].toInt()))){
                if((eventDaySplitDate.toInt() == startDateParts[2].toInt()) || (eventDaySplitDate.toInt() == endDateParts[2].toInt())){
                    Log.e("array value : ",calendarModel.catalogCourse!![ptr].toString())
                    selectedCourses.add(calendarModel.catalogCourse!![ptr])
                }
            }
        }
        // An empty selection makes selectedCourses[0] throw, and the catch hides the date header
        // and divider.
        try {


            val date = selectedCourses[0].start
            val result = date.toString().split(" ")

            fragment.requireView().findViewById<TextView>(R.id.txtMyScheduleDate).visibility =
                View.VISIBLE
            fragment.requireView().findViewById<View>(R.id.divider2).visibility = View.VISIBLE
            // The header shows only the first matched course's startDate.
            fragment.requireView().findViewById<TextView>(R.id.txtMyScheduleDate).text =
                selectedCourses[0].startDate.toString()
        }catch (e:Exception){
            fragment.requireView().findViewById<TextView>(R.id.txtMyScheduleDate).visibility =
                View.GONE
            fragment.requireView().findViewById<View>(R.id.divider2).visibility = View.GONE
        }


        // A horizontal layout manager and a new adapter over the shared list are set on every tap.
        fragment.requireView().findViewById<ConstraintLayout>(R.id.calendarMainLayout)
            .findViewById<ConstraintLayout>(R.id.calenderLayout)
            .findViewById<ConstraintLayout>(R.id.myScheduleDetailLayout)
            .findViewById<RecyclerView>(R.id.myScheduleRecyclerView).layoutManager =
            LinearLayoutManager(fragment.activity, LinearLayoutManager.HORIZONTAL, false)

        fragment.requireView().findViewById<ConstraintLayout>(R.id.calendarMainLayout)
            .findViewById<ConstraintLayout>(R.id.calenderLayout)
            .findViewById<ConstraintLayout>(R.id.myScheduleDetailLayout)
            .findViewById<RecyclerView>(R.id.myScheduleRecyclerView).adapter = HorizontalCatalogCalendarAdapter(fragment.requireActivity(),this.selectedCourses)

        // The header and list are shown only when at least one course matched; the divider is not
        // changed here.
        if (this.selectedCourses.size > 0) {
            fragment.requireView().findViewById<TextView>(R.id.txtMyScheduleDate).visibility =
                View.VISIBLE
            fragment.requireView().findViewById<RecyclerView>(R.id.myScheduleRecyclerView).visibility =
                View.VISIBLE
        } else {
            fragment.requireView().findViewById<TextView>(R.id.txtMyScheduleDate).visibility =
                View.GONE
            fragment.requireView().findViewById<RecyclerView>(R.id.myScheduleRecyclerView).visibility =
                View.GONE
        }

    }
}
