/*
 * When a calendar day is tapped, this refills the caller's selectedCourses list with the schedule
 * courses that start or end on that day. It then binds the list to a horizontal RecyclerView in
 * the fragment's view and shows or hides the date header, divider and list. Course dates are read
 * as text whose first space-separated token is year-month-day. The tapped day's month and day of
 * month come from Date.toString(). The fragment's view must exist, because requireView is used
 * throughout.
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
import com.prilatec.learninghub.adapters.HorizontalCalendarDetailAdapter
import com.prilatec.learninghub.models.dashboard.MyScheduleCalendarModel
import com.prilatec.learninghub.models.dashboard.MyScheduleCourses
import java.util.Calendar

/**
 * The list passed in is the same one the adapter receives, so each tap replaces its contents in
 * place.
 */
class CalenderDayClickListener(selectedCourses : ArrayList<MyScheduleCourses> , calendarModel : MyScheduleCalendarModel , fragment : DashboardFragment, monthNumber : String?) : OnDayClickListener {

    private val selectedCourses = selectedCourses
    private val fragment = fragment
    private val monthNumber = monthNumber
    private val calendarModel = calendarModel

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onDayClick(eventDay: EventDay) {

        val selectedDay = eventDay.calendar
        // Cleared first so that courses matched on an earlier tap do not carry over.
        selectedCourses.clear()
        // courses must be non-null: the !! sits outside the try, so a null list throws out of
        // onDayClick.
        for(ptr in calendarModel.courses!!.indices){
            // A parse failure skips only that course. For example, a null start becomes the text
            // "null", which has no index 1 after splitting on "-", so the exception is caught.
            try {
                val date = calendarModel.courses?.get(ptr)?.start
                val startDateTimeParts = date.toString().split(" ")
                val startDateParts = startDateTimeParts[0].split("-")
                val startDate = startDateParts[0].toInt().toString() + " - " + (startDateParts[1].toInt() - 1).toString() + " - " + startDateParts[2].toInt().toString()
                Log.e("calendar date:",startDate)
                Log.e("Event date :",eventDay.calendar.time.toString())

                // Date.toString() tokens: [1] month abbreviation, [2] day of month
                val eventDateText = eventDay.calendar.time.toString()
                var eventDateTokens = eventDateText.split(" ")
                // For "Tue Mar 05 00:00:00 GMT 2024" this gives "05" and "Mar"; the day is
                // compared only after toInt, so it becomes 5.
                var eventDaySplitDate = eventDateTokens[2]
                var eventDaySplitMonth = eventDateTokens[1]

                fragment.getMonthShortName(monthNumber!!.toInt())

                Log.e("Event date2 :", eventDaySplitDate)
                Log.e("event month",eventDaySplitMonth)
                Log.e("selected month 1",startDateParts[1].toString())

                val endDate = calendarModel.courses?.get(ptr)?.end
                val endDateTimeParts = endDate.toString().split(" ")
                // An end without a hyphenated date throws at the log below, so that course is
                // skipped even when its start matches.
                val endDateParts = endDateTimeParts[0].split("-")
                Log.e("selected month 1",endDateParts[1].toString())

                // Year, month and day of the start, or of the end, are compared together.
                val eventYear = selectedDay.get(Calendar.YEAR)
                // Only the exact start day or end day matches. A course from 2024-03-01 to
                // 2024-03-10 is added when 1 or 10 March 2024 is tapped, but not 5 March. The
                // course month number goes through the fragment's getMonthManualName and must
                // equal the Date.toString abbreviation.
                if(((eventYear == startDateParts[0].toInt()) && (eventDaySplitMonth == fragment.getMonthManualName(startDateParts[1].toInt())) && (eventDaySplitDate.toInt() == startDateParts[2].toInt())) || ((eventYear == endDateParts[0].toInt()) && (eventDaySplitMonth == fragment.getMonthManualName(endDateParts[1].toInt())) && (eventDaySplitDate.toInt() == endDateParts[2].toInt()))){
                    Log.e("array value : ",calendarModel.courses!![ptr].toString())
                    selectedCourses.add(calendarModel.courses!![ptr])
                }

            }catch (e:Exception){
                Log.e("exception ","565 line")
            }
        }
        // If nothing matched, selectedCourses[0] throws, and the catch hides the date header and
        // divider.
        try {


            val date = selectedCourses[0].start
            val result = date.toString().split(" ")

            fragment.requireView().findViewById<TextView>(R.id.txtMyScheduleDate).visibility =
                View.VISIBLE
            fragment.requireView().findViewById<View>(R.id.divider2).visibility = View.VISIBLE
            fragment.requireView().findViewById<TextView>(R.id.txtMyScheduleDate).text =
                selectedCourses[0].startDate.toString()
        }catch (e:Exception){
            fragment.requireView().findViewById<TextView>(R.id.txtMyScheduleDate).visibility =
                View.GONE
            fragment.requireView().findViewById<View>(R.id.divider2).visibility = View.GONE
        }


        // The layout manager and a new adapter are set on every tap, so the list always shows the
        // latest selection.
        fragment.requireView().findViewById<ConstraintLayout>(R.id.calendarMainLayout)
            .findViewById<ConstraintLayout>(R.id.calenderLayout)
            .findViewById<ConstraintLayout>(R.id.myScheduleDetailLayout)
            .findViewById<RecyclerView>(R.id.myScheduleRecyclerView).layoutManager =
            LinearLayoutManager(fragment.activity, LinearLayoutManager.HORIZONTAL, false)

        fragment.requireView().findViewById<ConstraintLayout>(R.id.calendarMainLayout)
            .findViewById<ConstraintLayout>(R.id.calenderLayout)
            .findViewById<ConstraintLayout>(R.id.myScheduleDetailLayout)
            .findViewById<RecyclerView>(R.id.myScheduleRecyclerView).adapter = HorizontalCalendarDetailAdapter(fragment.requireActivity(),this.selectedCourses)

        // Only the header and list are toggled here; the divider keeps the state set in the block
        // above.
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
