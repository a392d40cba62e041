package com.prilatec.learninghub.dashboard.views

import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.ExpiringCertificateAdapter
import com.prilatec.learninghub.adapters.ProgressAdapter
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dashboard.viewmodels.DashboardViewModel
import com.prilatec.learninghub.globalsearch.views.GlobalSearchActivity
import com.prilatec.learninghub.models.dashboard.BannerCourse
import com.prilatec.learninghub.models.dashboard.NewDashboardData
import com.prilatec.learninghub.models.loginhistory.LoginHistory
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.navigation.views.NavigationActivity
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.splashpage.views.SplashScreenActivity
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.disableFCM
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.marcohc.robotocalendar.RobotoCalendarView
import com.onesignal.OneSignal
import me.relex.circleindicator.CircleIndicator3
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class DashboardFragment : Fragment(), AdapterView.OnItemSelectedListener,
    OnChartValueSelectedListener, ProgressAdapter.ProgressAdapterClickListener,
    ExpiringCertificateAdapter.ExpiringCertificateAdapterClickListener,
    RobotoCalendarView.RobotoCalendarListener {

    private lateinit var  loadingProgressBar: LoadingProgressBar
    private var bannerCourseFrom : String? = null
    private lateinit var dashboardViewModel:DashboardViewModel
    private var bannerCourses = ArrayList<BannerCourse>()
    private lateinit var navigationItemsViewModel: NavigationItemsViewModel

    private fun observeDashboardData() {
        // Bound to the view lifecycle, so the observer is removed with the view and requireView()
        // in the handler has a view to find.
        dashboardViewModel.dashboardLiveData.observe(viewLifecycleOwner, Observer {
            handleDashboardData(it)
        })
    }


    /**
     * Stops the pull-to-refresh spinner first, so it also stops when the data is null or the
     * banner setup throws.
     */
    private fun handleDashboardData(dashboardData: NewDashboardData?) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
        try {
            // On null data this throws; the catch below only logs it, and the null branch further
            // down shows "no records".
            val banners = dashboardData!!.bannerCoursesList
            // An empty or missing banner list keeps the banners from the previous load instead of
            // clearing them.
            if (banners != null && banners.isNotEmpty()) {
                bannerCourses = banners
            }

            bannerCourseFrom = dashboardData.bannerCourseFrom
            if (bannerCourses.isNotEmpty()) {
                    requireView().findViewById<ViewPager2>(R.id.viewPager).adapter =
                        BannerPagerAdapter(requireActivity())

                val activeDrawable =
                    requireActivity().getDrawable(R.drawable.banner_course_selected)
                activeDrawable!!.setTint(getBrandColor())
                requireView().findViewById<CircleIndicator3>(R.id.indicator).setViewPager(
                    requireView().findViewById<ViewPager2>(R.id.viewPager)
                )
            }
        } catch (ex: Exception) {
            Log.e("exception in dashboard", ex.toString())
        }
        if(dashboardData!=null) {
            if (dashboardData.status) {
                requireView().findViewById<TextView>(R.id.txtNoRecordFound).visibility = View.GONE

                val allWidgetsMap = hashMapOf<String, String>()
                for ((key, value) in dashboardData.allWidgets) {
                    allWidgetsMap[key] = value
                }
                // With an empty widget sequence, nothing is rendered and no "see all" listeners
                // are attached.
                if (dashboardData.dashboardWidgetSequence.size > 0) {
                    // Widgets are rendered only on API 23 and above, but the "see all" listeners
                    // below are attached on every version.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        renderDashboard(allWidgetsMap, dashboardData)

                    }

                    setSeeAllClickListeners()
                }
            }
            else{
                // When the status is false, only the pie chart inside the progress layout is
                // hidden.
                requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).findViewById<ConstraintLayout>(R.id.progressLayout).findViewById<PieChart>(R.id.graph).visibility = View.GONE
            }
            // The calendar section is shown for any non-null response, whatever its status.
            requireView().findViewById<ConstraintLayout>(R.id.calendarMainLayout).visibility =  View.VISIBLE



            styleScheduleTabs()

            requireView().findViewById<TextView>(R.id.txtMySchedule).setOnClickListener { onMyScheduleClick(
                it
            ) }
            requireView().findViewById<TextView>(R.id.txtCatalog).setOnClickListener { onCatalogClick(
                it
            ) }
        }
        else{
            requireView().findViewById<TextView>(R.id.txtNoRecordFound).text = labelMap.get("no_records_found")
            requireView().findViewById<TextView>(R.id.txtNoRecordFound).visibility = View.VISIBLE
        }
    }
    private fun onMyScheduleClick(view: View) {
              styleScheduleTabs()
    }

    private fun onCatalogClick(view: View) {

        applyButtonStyles()
    }
    private fun disablePieChart() {
        requireView().findViewById<PieChart>(R.id.graph).isEnabled = false
    }

    private fun disablePieChartLater() {
        requireView().findViewById<PieChart>(R.id.graph).isEnabled = false
    }

    private fun refreshDashboard() {
        // Clears the old widgets before the fetch, so the new result is not added on top of them.
        // handleDashboardData turns the spinner off again.
        requireView().findViewById<LinearLayout>(R.id.dashboardMainLayout).removeAllViews()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(true)
        (activity as NavigationActivity).disableOfflineContent()
        dashboardViewModel.getDashboardData()
    }


    private fun confirmLogout() {
        if(requireActivity().isInternetAvailable()){
            loadingProgressBar.showProgress()
            val jsonObject = JSONObject()
            jsonObject.put("device_id",SharedPreferenceUtil.readString("device_id"))
            jsonObject.put("user_activity_id",SharedPreferenceUtil.getUserActivityId())
            // Observed with the activity as owner, so the observer outlives this fragment's view.
            navigationItemsViewModel.logoutUser(jsonObject).observe(requireActivity(), {
                handleLogoutResult(it)
            })
        }
        else{
            Toast.makeText(requireContext(),getString(R.string.internet_connection_required),Toast.LENGTH_SHORT).show()
        }
    }

    private fun handleLogoutResult(loginHistory: LoginHistory?) {
        if(loginHistory != null){
            // A login value of "0" is taken as a confirmed logout; any other value leaves the
            // local session and progress bar as they are.
            if(loginHistory.login == "0"){
                // Local state is wiped only after the server confirms: activity id, push
                // registration, Realm data and all preferences.
                SharedPreferenceUtil.saveUserActivityId("")
                disableFCM()
                RealmDb().deleteRealmDatabases()
                OneSignal.setSubscription(false)
                SharedPreferenceUtil.remove("courses sort key")
                SharedPreferenceUtil.remove("catalog sort key")
                SharedPreferenceUtil.remove("base_url")
                SharedPreferenceUtil.remove("brand_color")
                SharedPreferenceUtil.remove("logged_in")
                SharedPreferenceUtil.clear()
                Toast.makeText(activity, "Please Enter Valid Portal Code", Toast.LENGTH_SHORT).show()
                val i = Intent(activity, SplashScreenActivity::class.java)
                // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to the
                // logged-in screens.
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(i)
                requireActivity().finish()
            }
        }
        else{
            Toast.makeText(activity,labelMap.get("the_service_is_currently_not_available"),Toast.LENGTH_SHORT).show()
        }
    }

    private fun onLogoutClick(view: View) {
        styleScheduleTabs()
    }

    /**
     * Unlike confirmLogout, this sends the request without checking connectivity.
     */
    private fun logoutUser() {
        loadingProgressBar.showProgress()
        val jsonObject = JSONObject()
        jsonObject.put("device_id",SharedPreferenceUtil.readString("device_id"))
        jsonObject.put("user_activity_id",SharedPreferenceUtil.getUserActivityId())
        navigationItemsViewModel.logoutUser(jsonObject).observe(requireActivity(), {
            handleLogoutResponse(it)
        })

    }

    private fun onCatalogButtonClick(view: View) {

        applyButtonStyles()
    }

    /**
     * A lighter logout: it clears only the user activity id, and the splash screen is started
     * without clearing the task.
     */
    private fun handleLogoutResponse(loginHistory: LoginHistory?) {
        if(loginHistory != null){
            if(loginHistory.login == "0"){
                SharedPreferenceUtil.saveUserActivityId("")
                loadingProgressBar.hideProgress()
                startActivity(Intent(activity, SplashScreenActivity::class.java))
                requireActivity().finish()
            }
        }
        else{
            Toast.makeText(activity,labelMap.get("the_service_is_currently_not_available"),Toast.LENGTH_SHORT).show()
        }
    }

    private fun onSearchClick(view: View) {
        requireActivity().startActivity<GlobalSearchActivity>()
    }

}
