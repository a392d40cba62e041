/*
 * Plays one YouTube video named by an intent extra inside a YouTube player activity, which borrows
 * an AppCompat action bar through a delegate, and can report module completion to the server.
 * onCreate starts player initialization. The success callback loads the video and sends fullscreen
 * changes to onFullscreen, which locks the screen orientation, while onConfigurationChanged turns
 * fullscreen on or off as the device rotates. When the intent carries the link parcelable, leaving
 * the screen opens a yes/no dialog instead. Either answer posts a completion status, and a
 * response whose status is true dismisses the dialog, returns the chosen status to the caller and
 * finishes. The course, module and completion ids are read only on that path, so the upload checks
 * courseId before using them.
 */
package com.prilatec.learninghub.commonactivities

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatCallback
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.view.ActionMode

import com.prilatec.learninghub.R
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.models.lauchassests.LaunchAssets
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.google.gson.Gson

import org.json.JSONObject

class YoutubePlayerActivity : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener,
    AppCompatCallback, YouTubePlayer.OnFullscreenListener {
    private var youTubePlayer: YouTubePlayer? = null
    var link: String? = null
    /**
     * Request code given to the recovery dialog; onActivityResult matches it to run initialization
     * again.
     */
    private val playerRequestCode = 1
    var title: String? = null
    /**
     * True when the system auto-rotate setting ACCELEROMETER_ROTATION equals 1;
     * onInitializationSuccess then also asks the player to go fullscreen whenever the device is in
     * landscape.
     */
    private var isOrientationFixed = false
    /**
     * Orientation requested on leaving fullscreen: from Android P the sensor variant allows both
     * portrait directions, below P plain portrait.
     */
    private val exitFullscreenOrientation =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    /**
     * Orientation requested on entering fullscreen, chosen by API level the same way as the
     * portrait value above.
     */
    private val fullscreenOrientation =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    lateinit var courseId: String
    lateinit var gson: Any
    lateinit var moduleId: String
    lateinit var courseCompletionId: String
    lateinit var labelMap: HashMap<String, String>
    private lateinit var loadingProgressBar: LoadingProgressBar
    lateinit var unEnrollDialog: AlertDialog
    /**
     * Status put into the result intent by onSuccess: 1 after "no", 2 after "yes".
     */
    private var courseCompletionStatus = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The base class is not an AppCompat activity, so the delegate supplies the layout and
        // support action bar; passing this as callback routes action-mode events to the overrides
        // below.
        val delegate = AppCompatDelegate.create(this, this)
        delegate.onCreate(savedInstanceState)
        delegate.setContentView(R.layout.activity_youtube_player)
        delegate.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        delegate.supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.back))
        loadingProgressBar = LoadingProgressBar(this)
        labelMap = Utils.getLabelMap(this)
        link = intent.getStringExtra(getString(R.string.youtube_id))
        // Uses the YouTubePlayerView from the layout just set; initialization ends in
        // onInitializationSuccess or onInitializationFailure.
        createPlayerProvider().initialize(getString(R.string.txt_developer_key), this)
        isOrientationFixed =
            Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1
        window.statusBarColor = SharedPreferenceUtil.getBrandColor()
        // Without the link parcelable the screen is plain playback: it returns here and leaves the
        // ids uninitialized, so back closes normally and sendCompletionStatus sends nothing.
        if (intent.getParcelableExtra<Parcelable>(getString(R.string.link)) == null) {
            if (intent.getParcelableExtra<Parcelable>(getString(R.string.link)) == null) {
                return
            }
            gson = intent.getParcelableExtra<Parcelable>(getString(R.string.link)) as LaunchAssets
        }
        // Reached only when the link extra exists; these ids become the body of the completion
        // request.
        courseId = intent.getStringExtra(getString(R.string.courseId)).toString()
        moduleId = intent.getStringExtra(getString(R.string.moduleId)).toString()
        courseCompletionId = intent.getStringExtra(getString(R.string.completionId)).toString()
    }

    override fun onBackPressed() {
        // With the link extra present, back never leaves directly; the activity finishes only
        // after a successful status update.
        if ((intent.getParcelableExtra<Parcelable>(getString(R.string.link)) != null)) {
            showMarkCompleteDialog()
        } else {
            super.onBackPressed()

        }

    }

    /**
     * Every menu item, the home-as-up arrow included, acts as back, so it also raises the
     * completion dialog when required.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returning null supplies no custom action mode for the window.
     */
    override fun onWindowStartingSupportActionMode(callback: ActionMode.Callback?): ActionMode? {
        return null
    }

    override fun onSupportActionModeStarted(mode: ActionMode) {
    }

    override fun onSupportActionModeFinished(mode: ActionMode) {
    }

    override fun onInitializationSuccess(
        provider: YouTubePlayer.Provider,
        player: YouTubePlayer,
        b: Boolean
    ) {
        youTubePlayer = player
        // The flag is true when the player was restored with its state, so only a fresh player
        // calls loadVideo with the link.
        if (!b) {
            player?.loadVideo(link)
        }
        player?.setOnFullscreenListener(this)
        // Both branches let the player control orientation and system UI with a custom layout
        // handled by onFullscreen; with auto-rotate on,
        // FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE is added so turning the device sideways
        // enters fullscreen.
        player?.addFullscreenControlFlag(
            if (isOrientationFixed) {
                YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT or
                        YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE or
                        YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION or
                        YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI
            } else {
                YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT or
                        YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION or
                        YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI
            })
    }

    override fun onInitializationFailure(
        provider: YouTubePlayer.Provider,
        error: YouTubeInitializationResult
    ) {
        // Recoverable errors show the library's dialog, whose result comes back to
        // onActivityResult with playerRequestCode; other errors are toasted as "error: " followed
        // by the result's string form.
        if (error.isUserRecoverableError) {
            error.getErrorDialog(this, playerRequestCode).show()
        } else {
            val errorMessage =
                "error: %s"
            Toast.makeText(this, errorMessage.format(error.toString()), Toast.LENGTH_LONG)
                .show()
        }
    }

    private fun createPlayerProvider(): YouTubePlayer.Provider {
        // The fallback YouTubePlayerView is created here but not added to any layout.
        return findPlayerView(window.decorView) ?: YouTubePlayerView(this)
    }

    /**
     * Depth-first search of the view tree: the first YouTubePlayerView in child order is returned,
     * or null if there is none.
     */
    private fun findPlayerView(view: View): YouTubePlayerView? {
        if (view is YouTubePlayerView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findPlayerView(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape forces fullscreen and portrait leaves it; other orientation values change
        // nothing, and nothing happens before the player is initialized.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && youTubePlayer != null) {
            youTubePlayer?.setFullscreen(true)
        }

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && youTubePlayer != null) {
            youTubePlayer?.setFullscreen(false)
        }
    }

    /**
     * After the recovery dialog, the layout's YouTubePlayerView is initialized again with the
     * developer key.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result code is ignored, so any return with this request code retries initialization.
        if (requestCode == playerRequestCode) {
            createPlayerProvider().initialize(
                getString(R.string.txt_developer_key), this
            )
        }
    }

    override fun onFullscreen(isFullscrean: Boolean) {
        Log.d(localClassName, "orientation is $isFullscrean")
        // Maps fullscreen to an orientation lock, for example on Android P or newer leaving
        // fullscreen requests SCREEN_ORIENTATION_SENSOR_PORTRAIT.
        requestedOrientation = if (isFullscrean) {
            fullscreenOrientation
        } else {
            exitFullscreenOrientation
        }
    }

    private fun sendCompletionStatus(status: String) {

        // Skipped unless onCreate read the ids; status "2" is sent as the integer 2 in
        // completion_status.
        if (this::courseId.isInitialized) {
            val json = JSONObject()
            json.put("course_id", courseId)
            json.put("module_id", moduleId)
            json.put("course_completion_id", courseCompletionId)
            json.put("completion_status", status.toInt())
            // The progress bar stays visible until either callback of updateModuleStatus hides it.
            loadingProgressBar.showProgress()
            updateModuleStatus(SharedPreferenceUtil.getBaseUrl(), json)
        }
    }

    private fun showMarkCompleteDialog() {

        val inflater: LayoutInflater = LayoutInflater.from(this!!)
        val layout: View = inflater.inflate(
            R.layout.dialog_confirmation,
            null,
            false
        )
        val builder = AlertDialog.Builder(this!!)
        builder.setView(layout)
        // The dialog is non-cancelable both on the builder and after creation, so back or an
        // outside touch cannot close it; only a successful update dismisses it.
        builder.setCancelable(false)
        val txtConfirmationMsg = layout.findViewById<TextView>(R.id.txt_confirmation_message)
        val btnPositive = layout.findViewById<TextView>(R.id.btn_positive_button)
        val btnNegative = layout.findViewById<TextView>(R.id.btn_negative_button)
        // The message and button texts come from the labelMap keys markascomplete, yes and no.
        txtConfirmationMsg.setText(labelMap.get("markascomplete"))
        val customFont =
            Typeface.createFromAsset(assets, "font/montserrat_regular.ttf")
        txtConfirmationMsg.setTypeface(customFont)
        btnPositive.setTypeface(customFont)
        btnNegative.setTypeface(customFont)
        btnPositive.text = labelMap.get("yes")
        btnNegative.text = labelMap.get("no")
        btnPositive.background =
            Utils.changeColorDrawable(this, SharedPreferenceUtil.getBrandColor())
        // Kept in a field so onSuccess can check that it is showing and dismiss it.
        unEnrollDialog = builder.create()
        unEnrollDialog.show()
        unEnrollDialog.setCancelable(false)
        // Both answers post a status: "no" sends 1, "yes" sends 2.
        btnNegative.setOnClickListener {
            onNoClicked(this, it)
        }

        btnPositive.setOnClickListener {
            onYesClicked(this, it)
        }
    }

    private fun onYesClicked(activity: YoutubePlayerActivity, it: View?) {
        activity.sendCompletionStatus("2")
        courseCompletionStatus = 2
    }

    private fun onNoClicked(activity: YoutubePlayerActivity, it: View?) {
        activity.sendCompletionStatus("1")
        courseCompletionStatus = 1
    }

    /**
     * Posts the JSON to baseUrl plus the update_module_status path, and handles the response in
     * the listener below.
     */
    fun updateModuleStatus(baseUrl: String, json: JSONObject) {
        val apiEndPoint = "/api/my_courses/update_module_status"
        WebServicesHelper.sendPostRequest(
            baseUrl + apiEndPoint,
            null,
            json,
            object : WebServicesHelper.ResponseListener {
                // On failure only the progress is hidden and the message toasted; the dialog stays
                // open so the user can answer again.
                override fun onError(errorMessage: String) {
                    loadingProgressBar.hideProgress()
                    val condition: Condition? = readFromRealm(Condition::class.java)
                    Toast.makeText(this@YoutubePlayerActivity, errorMessage, Toast.LENGTH_LONG)
                        .show()
                }

                override fun onSuccess(response: String) {
                    loadingProgressBar.hideProgress()
                    try {
                        // The response is parsed into Condition and cached in Realm before its
                        // status is checked.
                        val condition = Gson().fromJson(response, Condition::class.java)
                        saveToRealm(response, Condition::class.java)
                        // A false status leaves the dialog open and the activity running; a null
                        // status or a parse error throws inside the try and ends in the toast.
                        if (condition.status!!) {
                            if (unEnrollDialog.isShowing) {
                                unEnrollDialog.dismiss()
                                // The caller receives RESULT_OK with course_completion_status set
                                // to 1 or 2.
                                val intent = Intent()
                                intent.putExtra(
                                    "course_completion_status",
                                    courseCompletionStatus
                                )
                                setResult(
                                    Activity.RESULT_OK,
                                    intent
                                )
                                finish()
                            }

                        }
                    } catch (e: Exception) {
                        Toast.makeText(this@YoutubePlayerActivity, e.toString(), Toast.LENGTH_LONG)
                            .show()
                    }
                }
            }, null, false, null, null
        )

    }

    /**
     * Each call creates a new RealmDb and hands it the raw response with the target class.
     */
    private fun <T> saveToRealm(response: String, javaClass: Class<T>) {
        RealmDb().saveApiResponse(response, javaClass)
    }

    private fun <T> readFromRealm(javaClass: Class<T>): T? {
        return RealmDb().readRealmData(javaClass)
    }
}
