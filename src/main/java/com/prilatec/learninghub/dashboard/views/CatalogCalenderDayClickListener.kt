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
 * Same matching as CalenderDayClickListener, but for catalog courses and
 * HorizontalCatalogCalendarAdapter.
 */
class CatalogCalenderDayClickListener(selectedCourses : ArrayList<CatalogCoursesModel> , calendarModel : CatalogCalendarModel , fragment : DashboardFragment, monthNumber : String?) : OnDayClickListener {

    private val selectedCourses = selectedCourses
    private val fragment = fragment
    private val monthNumber = monthNumber
    private val calendarModel = calendarModel

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onDayClick(eventDay: EventDay) {

        val selectedDays = eventDay.calendar
        // The list is the caller's instance and is refilled in place, so results from earlier
        // clicks are dropped.
        selectedCourses.clear()
        // There is no per-course try here. One malformed start or end date throws out of
        // onDayClick and leaves the list partly filled.
        for(ptr in calendarModel.catalogCourse!!.indices){
                val date = calendarModel.catalogCourse?.get(ptr)?.start
            val result = date.toString().split(" ")
            // "yyyy-MM-dd hh:mm" splits into [yyyy, MM, dd].
            val startDateLog = result[0].split("-")
            val startDate = startDateLog[0].toInt().toString() + " - " + (startDateLog[1].toInt() - 1).toString() + " - " + startDateLog[2].toInt().toString()
            Log.e("calendar date:",startDate)
            Log.e("Event date :",eventDay.calendar.time.toString())

            // Date.toString() tokens: [1] month abbreviation, [2] day of month, [5] year
            val date2 = eventDay.calendar.time.toString()
            var result2 = date2.split(" ")
            var eventDaySplitDate = result2[2]
            var eventDaySplitMonth = result2[1]
            var eventDaySplitYear = result2[5]

            // The result is ignored, but a null monthNumber throws here and nothing catches it.
            fragment.getMonthShortName(monthNumber!!.toInt())

            Log.e("Event date2 :", eventDaySplitDate)
            Log.e("event month",eventDaySplitMonth)
            Log.e("selected month 1",startDateLog[1].toString())

            val endDateDate1 = calendarModel.catalogCourse?.get(ptr)?.end
            val result3 = endDateDate1.toString().split(" ")
            val endDateLog = result3[0].split("-")
            Log.e("selected month 1",endDateLog[1].toString())

            // Month, day and year are matched together against either the start or the end.
            if(((eventDaySplitMonth == fragment.getMonthManualName(startDateLog[1].toInt())) && (eventDaySplitDate.toInt() == startDateLog[2].toInt()) && (eventDaySplitYear.toInt() == startDateLog[0].toInt())) || ((eventDaySplitMonth == fragment.getMonthManualName(endDateLog[1].toInt())) && (eventDaySplitDate.toInt() == endDateLog[2].toInt()) && (eventDaySplitYear.toInt() == endDateLog[0].toInt()))){
                if((eventDaySplitDate.toInt() == startDateLog[2].toInt()) || (eventDaySplitDate.toInt() == endDateLog[2].toInt())){
                    Log.e("array value : ",calendarModel.catalogCourse!![ptr].toString())
                    selectedCourses.add(calendarModel.catalogCourse!![ptr])
                }
            }
        }
        try {


            // An empty list throws here, and the catch hides the date header and divider.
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


        // A new layout manager and adapter are set on every click.
        fragment.requireView().findViewById<ConstraintLayout>(R.id.calendarMainLayout)
            .findViewById<ConstraintLayout>(R.id.calenderLayout)
            .findViewById<ConstraintLayout>(R.id.myScheduleDetailLayout)
            .findViewById<RecyclerView>(R.id.myScheduleRecyclerView).layoutManager =
            LinearLayoutManager(fragment.activity, LinearLayoutManager.HORIZONTAL, false)

        fragment.requireView().findViewById<ConstraintLayout>(R.id.calendarMainLayout)
            .findViewById<ConstraintLayout>(R.id.calenderLayout)
            .findViewById<ConstraintLayout>(R.id.myScheduleDetailLayout)
            .findViewById<RecyclerView>(R.id.myScheduleRecyclerView).adapter = HorizontalCatalogCalendarAdapter(fragment.requireActivity(),this.selectedCourses)

        // divider2 is not changed here. It keeps the visibility set in the try block above.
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
