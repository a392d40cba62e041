package com.prilatec.learninghub.dashboard.views

import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.applandeo.materialcalendarview.CalendarView
import com.applandeo.materialcalendarview.EventDay
import com.applandeo.materialcalendarview.listeners.OnDayClickListener
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.ExpiringCertificateAdapter
import com.prilatec.learninghub.adapters.HorizontalCalendarDetailAdapter
import com.prilatec.learninghub.adapters.ProgressAdapter
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.models.dashboard.MyScheduleCalendarModel
import com.prilatec.learninghub.models.dashboard.MyScheduleCourses
import com.prilatec.learninghub.utils.DrawableUtils
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.marcohc.robotocalendar.RobotoCalendarView
import java.util.Calendar

class DashboardFragment : Fragment(), AdapterView.OnItemSelectedListener ,
    OnChartValueSelectedListener, ProgressAdapter.ProgressAdapterClickListener,
    ExpiringCertificateAdapter.ExpiringCertificateAdapterClickListener,
    RobotoCalendarView.RobotoCalendarListener
{

    // Fills the calendar with day markers for each scheduled course, fills the per-day
    // schedule list, and attaches both to the calendar views.
    private fun initializeCalenderViews(
        myScheduleCalendar: MyScheduleCalendarModel,
        currentYear: String?,
        currentMonth:String?
    ) {
        var scheduleList : ArrayList<MyScheduleCourses>
        scheduleList = ArrayList()
        var scheduleListFinal =ArrayList<MyScheduleCourses>()
        val events: MutableList<EventDay> = ArrayList()
        var date:String?=null
        Log.e("start",myScheduleCalendar.courses.toString())

        // A null course list throws here, outside the try, before any view is updated.
        for (i in myScheduleCalendar.courses?.indices!!) {
          try {
              // After the loop, date holds the start text of the last course reached, and the
              // selection below uses it. Start and end are expected as "YYYY-MM-DD hh:mm", cut at
              // the space and then at each dash.
              date = myScheduleCalendar.courses?.get(i)?.start.toString()
              var endDate = myScheduleCalendar.courses?.get(i)?.end.toString()
              var startDateTimeArray = date.split(" ")
              var startDateArray = startDateTimeArray[0].split("-")
              var endDateTimeArray = endDate.split(" ")
              var endDateArray = endDateTimeArray[0].split("-")
              // The course is added before any number parsing, so scheduleList keeps the same
              // indices as courses, which the second loop relies on.
              scheduleList.add(myScheduleCalendar.courses!![i])

              // A course whose start and end match gets one marker. Otherwise only the end day and
              // the start day are marked, never the days between them.
              if (endDate == date) {
                  var calender = Calendar.getInstance()

                  // Calendar months are zero-based, so the text month is lowered by one.
                  calender.set(startDateArray[0].toInt(),startDateArray[1].toInt()-1,startDateArray[2].toInt())
                  Log.e("current year :",currentYear.toString())
                  Log.e("current month :",currentMonth.toString())
                  Log.e("startDateArray year :",startDateArray[0])
                  Log.e("startDateArray month :",startDateArray[1])
                  // The view jumps to the marked day only when it falls in the shown year and
                  // month. currentMonth is zero-based here, while currentYear is compared as text.
                  if(currentYear==startDateArray[0])
                  {
                      if (currentMonth != null) {
                          if(currentMonth.toInt()==startDateArray[1].toInt()-1)
                          {
                            var view = requireView().findViewById<CalendarView>(R.id.calendarView)
                              view.date = calender
                          }
                      }
                  }

                  events.add(
                      EventDay(
                          calender,
                          DrawableUtils.getSingleCalendarDots(
                              activity as BaseActivity,
                              myScheduleCalendar.courses!![i].type.toString()
                          )
                      )
                  )
              } else {
                  var calender = Calendar.getInstance()
                  calender.set(endDateArray[0].toInt(),endDateArray[1].toInt()-1,endDateArray[2].toInt())
                  if(currentYear==endDateArray[0])
                  {
                      if (currentMonth != null) {
                          if(currentMonth.toInt()==endDateArray[1].toInt()-1)
                          {
                            var view = requireView().findViewById<CalendarView>(R.id.calendarView)
                              view.date = calender
                          }
                      }
                  }

                  events.add(
                      EventDay(
                          calender,
                          DrawableUtils.getSingleCalendarDots(
                              activity as BaseActivity,
                              myScheduleCalendar.courses!![i].type.toString()
                          )
                      )
                  )
                  var calender1 = Calendar.getInstance()
                  calender1.set(startDateArray[0].toInt(),startDateArray[1].toInt()-1,startDateArray[2].toInt())
                  if(currentYear==startDateArray[0])
                  {
                      if (currentMonth != null) {
                          if(currentMonth.toInt()==startDateArray[1].toInt()-1)
                          {
                            var view = requireView().findViewById<CalendarView>(R.id.calendarView)
                              view.date = calender1
                          }
                      }
                  }
                  events.add(
                      EventDay(
                          calender1,
                          DrawableUtils.getSingleCalendarDots(
                              activity as BaseActivity,
                              myScheduleCalendar.courses!![i].type.toString()
                          )
                      )
                  )

              }
              // Each course overwrites the header, so the last course that parses decides its
              // text.
              requireView().findViewById<TextView>(R.id.txtMyScheduleDate).text = myScheduleCalendar.courses?.get(i)?.startDate.toString()
              requireView().findViewById<View>(R.id.divider2).visibility = View.VISIBLE
          }
          catch (e : Exception){
              // A course that fails to parse gets no marker but stays in scheduleList.
              Log.e("exception ", "471 line" )
          }
        }
        for(i in myScheduleCalendar.courses?.indices!!)
        {
            // This keeps the courses whose start text exactly matches the last course's start.
            if(date==scheduleList[i].start)
            {
                scheduleListFinal.add(myScheduleCalendar.courses!![i])

                Log.e("scheduleListFinal list:",myScheduleCalendar.courses!![i].toString())
            }

        }

        if (scheduleListFinal.size > 0) {
            // Visibility is set once per entry, so the last entry in scheduleListFinal decides
            // what stays visible.
            for(i in scheduleListFinal.indices)
            {
                val startDate = scheduleListFinal[i].start!!
                var startDateTimeArray = startDate.split(" ")
                var startDateArray = startDateTimeArray[0].split("-")
                try
                {
                    // The month text from the start date is compared directly with currentMonth.
                    if(startDateArray[1]==currentMonth)
                    {
                        requireView().findViewById<TextView>(R.id.txtMyScheduleDate).visibility = View.VISIBLE

                        requireView().findViewById<RecyclerView>(R.id.myScheduleRecyclerView).visibility = View.VISIBLE

                    }
                    else
                    {
                        requireView().findViewById<TextView>(R.id.txtMyScheduleDate).visibility = View.GONE

                        requireView().findViewById<RecyclerView>(R.id.myScheduleRecyclerView).visibility = View.GONE

                    }
                }
                catch (e : Exception)
                {
                    requireView().findViewById<TextView>(R.id.txtMyScheduleDate).visibility = View.GONE

                    requireView().findViewById<RecyclerView>(R.id.myScheduleRecyclerView).visibility = View.GONE

                }
            }

        } else {
            requireView().findViewById<TextView>(R.id.txtMyScheduleDate).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.myScheduleRecyclerView).visibility =
                View.GONE
        }

        // The schedule strip scrolls sideways.
        requireView().findViewById<ConstraintLayout>(R.id.calendarMainLayout)
            .findViewById<ConstraintLayout>(R.id.calenderLayout)
            .findViewById<ConstraintLayout>(R.id.myScheduleDetailLayout)
            .findViewById<RecyclerView>(R.id.myScheduleRecyclerView).layoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<ConstraintLayout>(R.id.calendarMainLayout)
            .findViewById<ConstraintLayout>(R.id.calenderLayout)
            .findViewById<ConstraintLayout>(R.id.myScheduleDetailLayout)
            .findViewById<RecyclerView>(R.id.myScheduleRecyclerView).adapter =
            HorizontalCalendarDetailAdapter(requireActivity(), scheduleListFinal)

        // All markers are set in one call after the loop.
        requireView().findViewById<CalendarView>(R.id.calendarView).setEvents(events)

        // Shows the courses that start on the clicked day
        requireView().findViewById<CalendarView>(R.id.calendarView).setOnDayClickListener(object : OnDayClickListener {
            override fun onDayClick(eventDay: EventDay) {
                val clickedDay = eventDay.calendar
                // The list is rebuilt from the full course list on every click, so selections from
                // earlier clicks don't build up.
                scheduleListFinal.clear()
                for (i in myScheduleCalendar.courses?.indices!!) {
                    try {
                        val startDateArray = myScheduleCalendar.courses!![i].start.toString().split(" ")[0].split("-")
                        // The year, month and day must all match the clicked day, so a course that
                        // spans several days is listed only on its start day.
                        if (startDateArray[0].toInt() == clickedDay.get(Calendar.YEAR)
                            && startDateArray[1].toInt() - 1 == clickedDay.get(Calendar.MONTH)
                            && startDateArray[2].toInt() == clickedDay.get(Calendar.DAY_OF_MONTH)
                        ) {
                            scheduleListFinal.add(myScheduleCalendar.courses!![i])
                        }
                    } catch (e: Exception) {
                        Log.e("exception ", e.toString())
                    }
                }
                // The strip is shown only when the clicked day has courses and lies in the current
                // month (zero-based). Days in other months hide it.
                if (scheduleListFinal.size > 0 && currentMonth != null
                    && currentMonth.toInt() == clickedDay.get(Calendar.MONTH)
                ) {
                    requireView().findViewById<TextView>(R.id.txtMyScheduleDate).text =
                        scheduleListFinal[0].startDate.toString()
                    requireView().findViewById<TextView>(R.id.txtMyScheduleDate).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.myScheduleRecyclerView).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.txtMyScheduleDate).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.myScheduleRecyclerView).visibility = View.GONE
                }
                // This is needed because the list was changed in place and not replaced.
                requireView().findViewById<RecyclerView>(R.id.myScheduleRecyclerView).adapter?.notifyDataSetChanged()
            }
        })

    }

}
