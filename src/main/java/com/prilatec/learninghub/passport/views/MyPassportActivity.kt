/*
 * Shows the passport screen, where three tabs (badges, leaderboard, certificates) swap a fragment
 * into one container and recolor their tab backgrounds. On creation the activity also fetches
 * login history from the view model and branches on the reply. The reply can refresh profile
 * counts, show a blocking dialog whose OK button logs out, or send a server logout and wipe local
 * data. Both logout paths read the device id and user activity id from preferences and return to
 * the splash screen only when the server answers with login "0". `loadingProgressBar` and
 * `navigationItemsViewModel` are set in onCreate and must exist before any of these paths run.
 */
package com.prilatec.learninghub.passport.views

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.models.loginhistory.LoginHistory
import com.prilatec.learninghub.models.userprofile.UserProfile
import com.prilatec.learninghub.navigation.viewmodels.NavigationItemsViewModel
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.splashpage.views.SplashScreenActivity
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.disableFCM
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.onesignal.OneSignal
import org.json.JSONObject

class MyPassportActivity : BaseActivity(), View.OnClickListener {
    private lateinit var loadingProgressBar: LoadingProgressBar
    private lateinit var navigationItemsViewModel: NavigationItemsViewModel
    /**
     * Brand-colored drawable for the active tab; unSelectedColor is the grey one for the other
     * tabs. Both are set in onCreate before the first call to updateTabColors.
     */
    lateinit var selectedColor: Drawable
    lateinit var unSelectedColor: Drawable
    /**
     * These three instances are kept for the activity's lifetime and reused on every tab click, so
     * the same fragment object goes back into the container each time.
     */
    val badgefragment = BadgesFragment()
    val leaderboardFragment = LeaderboardFragment()
    val certificateFragment = CertificateFragment()

    private fun requestServerLogout() {
        loadingProgressBar.showProgress()
        val params = JSONObject()
        params.put("device_id", SharedPreferenceUtil.readString("device_id"))
        params.put("user_activity_id", SharedPreferenceUtil.getUserActivityId())
        // The LiveData is observed with this activity as owner, so the callback stops once the
        // activity is destroyed. A null reply means the call failed and only shows a toast.
        navigationItemsViewModel.logoutUser(params)
            .observe(this) { response ->
                loadingProgressBar.hideProgress()
                if (response != null) {
                    // Only login "0" leads to the splash screen. Any other non-null reply leaves
                    // this screen as it is.
                    if (response.login == "0") {
                        SharedPreferenceUtil.saveUserActivityId("")
                        startActivity(Intent(this@MyPassportActivity, SplashScreenActivity::class.java))
                        finish()
                    }
                } else {
                    Toast.makeText(
                        this@MyPassportActivity,
                        labelMap["the_service_is_currently_not_available"],
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
    }

    /**
     * Branches on the login history reply. For example, status true, login allowed and login "1"
     * fetches the profile and saves its counts. Status true with login "0", or status false, shows
     * the server message in a dialog. Login not allowed requests a logout. A null reply does
     * nothing.
     */
    private fun handleLoginStatus(response: LoginHistory?) {
        if (response != null) {
            if (response.status == true) {
                if (response.isLoginAllowed) {
                    if (response.login.equals("0")) {
                        showInformativeDialog(response.message)
                    } else {
                        navigationItemsViewModel.getUserProfileInfo().observe(this) { profile ->
                            handleUserProfile(profile)
                        }
                    }
                } else {
                    requestLogoutWhenOnline()
                }
            } else {
                showInformativeDialog(response.message)
            }
        }
    }

    private fun showInformativeDialog(message: String?) {
        val view = layoutInflater.inflate(R.layout.simple_informative_dialog, null)
        val messageTextView: TextView = view.findViewById(R.id.messageTextView)
        messageTextView.text = message
        val okTextView: TextView = view.findViewById(R.id.okTextView)
        okTextView.text = labelMap["ok"]
        okTextView.setTextColor(getBrandColor())
        // Declared before the listener but assigned only after the dialog is built. The lambda
        // reads it at click time, so by then it holds the shown dialog.
        var logoutDialog: Dialog? = null
        okTextView.setOnClickListener { if (isInternetAvailable(this@MyPassportActivity)) {
            if (logoutDialog != null && logoutDialog!!.isShowing) {
                logoutDialog!!.dismiss()
            }
            // Passing false keeps the SSO flags and the saved username across the preference wipe.
            logoutApp(false)
        } else {
            Toast.makeText(
                this@MyPassportActivity,
                labelMap["functionality_not_available"],
                Toast.LENGTH_SHORT
            ).show()
        } }
        val builder = AlertDialog.Builder(this)
        builder.setView(view)
        // Not cancelable, so the user can leave only through the OK button. When offline that
        // button only shows a toast and the dialog stays.
        builder.setCancelable(false)
        logoutDialog = builder.create()
        logoutDialog.show()
    }

    private fun requestLogoutWhenOnline() {
        if (isInternetAvailable(this)) {
            loadingProgressBar.showProgress()
            val params = JSONObject()
            params.put("device_id", SharedPreferenceUtil.readString("device_id"))
            params.put("user_activity_id", SharedPreferenceUtil.getUserActivityId())
            navigationItemsViewModel.logoutUser(params)
                .observe(this) { response ->
                    loadingProgressBar.hideProgress()
                    if (response != null) {
                        // Unlike logoutApp, this path keeps nothing. It wipes the databases and
                        // every preference, and it does not restore the base URL or brand color.
                        if (response.login == "0") {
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
                            Toast.makeText(this@MyPassportActivity, "Please Enter Valid Portal Code", Toast.LENGTH_SHORT).show()
                            val intent = Intent(this@MyPassportActivity, SplashScreenActivity::class.java)
                            // NEW_TASK with CLEAR_TASK drops the whole back stack, so the user
                            // cannot navigate back into screens from the old session.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            startActivity(intent)
                            finish()
                        }
                    } else {
                        Toast.makeText(this@MyPassportActivity, labelMap["the_service_is_currently_not_available"], Toast.LENGTH_SHORT).show()
                    }
                }
        } else {
            // When offline, no request is sent and no local data is touched.
            val message = getString(R.string.internet_connection_required)
            val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    private fun handleUserProfile(response: UserProfile?) {
        if (response != null) {
            // A null profile is ignored, so the saved counts keep their previous values.
            navigationItemsViewModel.saveNavigationItemCounts(response)
        }
    }

    private fun showTabFragment(fragment: Fragment, tag: String) {
        // replace removes whatever fragment is in flContainer. The tag is the string resource for
        // the tab.
        supportFragmentManager.beginTransaction().replace(R.id.flContainer,fragment,tag).commit()
    }

    private fun updateTabColors(badges: Drawable?, leaderboard: Drawable?, certificates: Drawable?) {
        findViewById<TextView>(R.id.tvBadges).background = badges
        findViewById<TextView>(R.id.tvLeaderboard).background = leaderboard
        findViewById<TextView>(R.id.tvCertificate).background = certificates
    }

    /**
     * labelMap is loaded here, so every label lookup in this class depends on initializeViews
     * running first. A missing key yields null text.
     */
    private fun initializeViews() {
        window.statusBarColor = getBrandColor()
        findViewById<View>(R.id.tbMyPassport).setBackgroundColor(getBrandColor())
        setSupportActionBar(findViewById(R.id.tbMyPassport))
        labelMap = Utils.getLabelMap(this)
        supportActionBar?.title = labelMap["my_passports"]
        findViewById<TextView>(R.id.tvBadges).text = labelMap["my_badges"]
        findViewById<TextView>(R.id.tvLeaderboard).text = labelMap["my_leaderboard"]
        findViewById<TextView>(R.id.tvCertificate).text = labelMap["my_certificates"]
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.back))
        // After recreation the fragment manager restores the previous fragment itself, and this
        // check stops a second BadgesFragment from being stacked on it.
        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.flContainer,BadgesFragment(),getString(R.string.badges))
                .commitAllowingStateLoss()
        }
    }

    /**
     * When isAuthentication is true, the SSO URL flag is forced on, SSO login is forced off, and
     * the username is not restored. When it is false, each SSO flag is restored only if it was set
     * before, and the username only if it was non-empty.
     */
    fun logoutApp(isAuthentication: Boolean) {
        // When offline, nothing is cleared or sent and only a toast is shown.
        val internetStatus = isInternetAvailable(this)
        if (internetStatus) {
            disableFCM()
            RealmDb().deleteRealmDatabases()
            // Values kept across the preference wipe below
            val baseUrl = SharedPreferenceUtil.getBaseUrl()
            val brandColor = SharedPreferenceUtil.getBrandColor()
            val username = SharedPreferenceUtil.getUsername()
            val ssoStatus = SharedPreferenceUtil.isSSOLoggedIn()
            val ssoUrlStatus = SharedPreferenceUtil.isSSOURL()
            // Sent before the clear below. The server reply then decides whether to go to the
            // splash screen.
            requestServerLogout()
            OneSignal.setSubscription(false)
            // clear removes all preferences, so the values read above are written back right
            // after. The base URL, brand color and the logged_in flag set to false always survive.
            SharedPreferenceUtil.clear()
            SharedPreferenceUtil.remove("courses sort key")
            SharedPreferenceUtil.remove("catalog sort key")
            SharedPreferenceUtil.writeString("base_url", baseUrl)
            SharedPreferenceUtil.writeInt("brand_color", brandColor)
            SharedPreferenceUtil.setBool("logged_in", false)
            if (!isAuthentication) {
                if (ssoStatus) {
                    SharedPreferenceUtil.saveSSOLoginStatus(true)
                }
                if (ssoUrlStatus) {
                    SharedPreferenceUtil.saveSSOURLStatus(true)
                }
                if (!username.isNullOrEmpty()) {
                    SharedPreferenceUtil.saveUserName(username)
                }
            } else {
                SharedPreferenceUtil.saveSSOURLStatus(true)
                SharedPreferenceUtil.saveSSOLoginStatus(false)
            }
        } else {
            val message = getString(R.string.internet_connection_required)
            val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    fun checkSessionLogin() {
        navigationItemsViewModel.getLoginHistory().observe(this) { response ->
            handleLoginStatus(response)
        }
    }

    /**
     * Any menu item, including the home arrow, is treated as back navigation.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_passport)
        initializeViews()
        val factory: ViewModelProvider.Factory = ViewModelProvider.NewInstanceFactory()
        // NewInstanceFactory creates a new view model directly, rather than through
        // ViewModelProvider, so it is not kept across configuration changes.
        navigationItemsViewModel = factory.create(NavigationItemsViewModel::class.java)
        selectedColor = Utils.changeColorDrawable(this, SharedPreferenceUtil.getBrandColor())
        unSelectedColor = Utils.changeColorDrawable(this, Color.parseColor("#55565a"))
        findViewById<TextView>(R.id.tvBadges).setOnClickListener(this)
        findViewById<TextView>(R.id.tvLeaderboard).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCertificate).setOnClickListener(this)
        updateTabColors(selectedColor,unSelectedColor,unSelectedColor)
        // Created before checkSessionLogin, because the login reply can lead to calls that show or
        // hide this bar.
        loadingProgressBar = LoadingProgressBar(this)
        checkSessionLogin()
        // A "From" extra hides the certificates tab. If TAB is absent or false, the leaderboard
        // opens. If TAB is true, the badges tab added in initializeViews stays selected.
        if (intent.hasExtra("From")) {
            findViewById<TextView>(R.id.tvCertificate).visibility = View.GONE
            if (!intent.getBooleanExtra("TAB", false)) {
                updateTabColors(unSelectedColor,selectedColor,unSelectedColor)
                showTabFragment(leaderboardFragment,getString(R.string.leaderboard))
            }
        }
    }

    /**
     * Each branch passes the selected drawable to exactly one tab and then shows that tab's
     * fragment. Clicks from other views match no branch and do nothing.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.tvBadges -> {
                updateTabColors(selectedColor,unSelectedColor,unSelectedColor)
                showTabFragment(badgefragment,getString(R.string.badges))
            }
            R.id.tvLeaderboard -> {
                updateTabColors(unSelectedColor,selectedColor,unSelectedColor)
                showTabFragment(leaderboardFragment,getString(R.string.leaderboard))
            }
            R.id.tvCertificate -> {
                updateTabColors(unSelectedColor,unSelectedColor,selectedColor)
                showTabFragment(certificateFragment,getString(R.string.certificate))
            }
        }
    }

}
