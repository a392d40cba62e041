/*
 * Shows a YouTube video whose id comes from the fragment arguments, and ties the activity's screen
 * orientation to the player's fullscreen state. It works with two player APIs. onViewCreated adds
 * a listener to the layout's player view that loads the video when that view is ready. The
 * OnInitializedListener callbacks keep the provider-API player, load the video unless the player
 * was restored, and set its fullscreen flags. Rotating the device changes fullscreen through
 * onConfigurationChanged, and fullscreen changes set the requested orientation through
 * onFullscreen. Initialization failures show a recovery dialog, whose result calls initialize
 * again, or a toast.
 */
package com.prilatec.learninghub.learningobject.view

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatCallback
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment

import com.prilatec.learninghub.R
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.models.lauchassests.LaunchAssets
import com.prilatec.learninghub.utils.Utils
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class YoutubePlayerLOFragment : Fragment(), YouTubePlayer.OnInitializedListener, AppCompatCallback,
    YouTubePlayer.OnFullscreenListener {
    private var unusedState = 1
    /**
     * Passed to the recovery error dialog and matched in onActivityResult, so both places must use
     * this same value, 1.
     */
    private val recoveryRequestCode = 1
    /**
     * Read from the system auto-rotate setting in onViewCreated; onInitializationSuccess uses it
     * to choose the fullscreen flag set.
     */
    private var autoRotateEnabled = false
    var title: String? = null
    /**
     * Assigned only in onInitializationSuccess, so until then the calls on it in
     * onConfigurationChanged do nothing.
     */
    private var youTubePlayer: YouTubePlayer? = null
    var link: String? = null
    /**
     * Orientation used when fullscreen ends; from API 28 (P) the sensor variant lets the device
     * turn to either portrait direction.
     */
    private val defaultOrientation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
    } else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    /**
     * Orientation used in fullscreen: plain landscape below API 28, sensor landscape from API 28,
     * so either landscape side works.
     */
    private val fullscreenOrientation =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    private lateinit var progressBar: LoadingProgressBar
    lateinit var unEnrollDialog: AlertDialog

    lateinit var labelMap: HashMap<String, String>
    /**
     * Assigned in onViewCreated only when the link argument is present; reading these lateinit ids
     * before that throws UninitializedPropertyAccessException.
     */
    lateinit var courseId: String
    lateinit var gson: Any
    lateinit var moduleId: String
    lateinit var courseCompletionId: String

    // The player view cast to the YouTube API provider
    private val youtubeView: YouTubePlayer.Provider
        get() {
            val view = requireView().findViewById<YouTubePlayerView>(R.id.youtube_view)
            return (view as Any?) as com.google.android.youtube.player.YouTubePlayerView
        }

    /**
     * Only the recovery request code is handled; resultCode and data are not checked, so
     * initialization is retried even if the user cancelled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == recoveryRequestCode) {
            // Retry initialization if user performed a recovery action
            youtubeView.initialize(getString(R.string.txt_developer_key), this)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape turns fullscreen on and portrait turns it off; an undefined orientation leaves
        // fullscreen unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            youTubePlayer?.setFullscreen(true)
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            youTubePlayer?.setFullscreen(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_youtube_player, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Release the player view, if the view still exists
        view?.findViewById<YouTubePlayerView>(R.id.youtube_view)?.release()
        Log.e("on destroy call====", "youtube player fragment")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Release the player view
        requireView().findViewById<YouTubePlayerView>(R.id.youtube_view)?.release()
        Log.e("on destroyView call====", "youtube player fragment")
    }

    /**
     * For example, fullscreen true on API 30 requests SCREEN_ORIENTATION_SENSOR_LANDSCAPE, and
     * false requests SCREEN_ORIENTATION_SENSOR_PORTRAIT.
     */
    override fun onFullscreen(fullscreen: Boolean) {
        requireActivity().requestedOrientation =
            if (fullscreen) fullscreenOrientation else defaultOrientation
    }


    override fun onInitializationFailure(
        provider: YouTubePlayer.Provider,
        errorReason: YouTubeInitializationResult
    ) {
        // A recoverable error shows the library's dialog, which reports back through
        // onActivityResult with recoveryRequestCode; any other error only shows a long toast with
        // the result's text.
        if (errorReason.isUserRecoverableError) {
            errorReason.getErrorDialog(activity, recoveryRequestCode).show()
        } else {
            val errorMessage = String.format("error: %s", errorReason.toString())
            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show()
        }
    }

    override fun onInitializationSuccess(
        provider: YouTubePlayer.Provider,
        player: YouTubePlayer,
        wasRestored: Boolean
    ) {
        youTubePlayer = player
        // A restored player keeps its earlier video and position, so the video is loaded only on a
        // fresh initialization.
        if (!wasRestored) {
            player.loadVideo(link)
        }
        player.setOnFullscreenListener(this)
        // Fullscreen control flag bits, depending on whether auto-rotation is on
        player.addFullscreenControlFlag(
            if (autoRotateEnabled) {
                YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT or
                        YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE or
                        YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION or
                        YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI
            } else {
                // Without auto-rotation, ALWAYS_FULLSCREEN_IN_LANDSCAPE is left out, though
                // onConfigurationChanged still turns fullscreen on in landscape.
                YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT or
                        YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION or
                        YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI
            })
    }

    /**
     * The AppCompatCallback methods are empty; returning null from
     * onWindowStartingSupportActionMode leaves action mode creation to the default handling.
     */
    override fun onSupportActionModeStarted(mode: ActionMode) {
    }

    override fun onSupportActionModeFinished(mode: ActionMode) {
    }

    override fun onWindowStartingSupportActionMode(callback: ActionMode.Callback?): ActionMode? {
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar = LoadingProgressBar(requireActivity())
        labelMap = Utils.getLabelMap(activity)

        // The cast throws if the id argument is missing or is not a String, so link is non-null
        // afterwards, and link!! in onReady depends on that.
        link = requireArguments().get(getString(R.string.youtube_id)) as String
        // Releases any provider-API player kept from an earlier initialization of this fragment
        // instance.
        youTubePlayer?.release()
        System.out.println("player initialized")

        requireView().findViewById<YouTubePlayerView>(R.id.youtube_view).addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer) {
                super.onReady(youTubePlayer)
                // Starts the video at 0 seconds each time the player view reports ready.
                youTubePlayer.loadVideo(link!!, 0f)
            }

            override fun onError(
                youTubePlayer: com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer,
                error: PlayerConstants.PlayerError
            ) {
                super.onError(youTubePlayer, error)
                Log.e("", "")
            }

        })

        // ACCELEROMETER_ROTATION is 1 when auto-rotate is on; the default of 0 makes the flag
        // false if the setting cannot be read.
        autoRotateEnabled = Settings.System.getInt(
            requireActivity().contentResolver,
            Settings.System.ACCELEROMETER_ROTATION,
            0
        ) == 1

        // When the link argument exists, the course, module and completion ids are read as
        // Strings; a missing one throws on the cast.
        if (requireArguments().get(getString(R.string.link)) != null) {
            courseId = requireArguments().get(getString(R.string.courseId)) as String
            moduleId = requireArguments().get(getString(R.string.moduleId)) as String
            courseCompletionId = requireArguments().get(getString(R.string.completionId)) as String
        } else {
            if (requireArguments().get(getString(R.string.link)) != null) {
                gson =
                    requireArguments().get(getString(R.string.link)) as LaunchAssets
                courseId = requireArguments().get(getString(R.string.courseId)) as String
                moduleId = requireArguments().get(getString(R.string.moduleId)) as String
                courseCompletionId =
                    requireArguments().get(getString(R.string.completionId)) as String
            } else {
                return
            }
        }
    }
}
