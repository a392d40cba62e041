package com.prilatec.learninghub.learningobject.view

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.VideoView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.prilatec.learninghub.R
import com.prilatec.learninghub.mycourses.viewmodels.CourseDetailsViewModel
import java.util.Locale

/**
 * Plays the file path or URL given under the "video" (or "audio") argument in a VideoView with
 * media controls. For a learning object ("IS_LEARNING_OBJECT") it reads the module's bookmark and
 * auto-complete mode from the server and resumes at the bookmark. "fullScreenInd" "y" hides the
 * status bar while the player is shown. The host reads the watched position through
 * updateVideoTime/updateVideoTimeFormat and videoDuration, all in seconds.
 */
class MediaPlayerFragment : Fragment() {

    /** Length of the media in seconds; "0" until it is prepared. */
    var videoDuration: String = "0"
        private set

    /** "0" means a finished video is marked complete without asking the user. */
    var autoCompleteManual: String = "0"
        private set

    private var videoView: VideoView? = null
    private var positionMs = 0
    private var fullScreen = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = arguments ?: Bundle()
        val source = args.getString("video") ?: args.getString("audio") ?: ""
        videoDuration = "0"
        positionMs = 0

        val root = FrameLayout(requireContext()).apply { setBackgroundColor(Color.BLACK) }
        val player = VideoView(requireContext())
        root.addView(
            player,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER
            )
        )
        val controller = MediaController(requireContext())
        controller.setAnchorView(root)
        player.setMediaController(controller)
        player.setOnPreparedListener { mp ->
            videoDuration = (mp.duration / 1000).toString()
            mp.start()
        }
        player.setOnCompletionListener { positionMs = player.duration }
        if (source.isNotEmpty()) player.setVideoPath(source)
        videoView = player

        fullScreen = args.getString("fullScreenInd") == "y"
        if (fullScreen) requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        val courseId = args.getString(getString(R.string.courseId)).orEmpty()
        val moduleId = args.getString(getString(R.string.moduleId)).orEmpty()
        if (args.getBoolean("IS_LEARNING_OBJECT", false) && courseId.isNotEmpty() && moduleId.isNotEmpty()) {
            ViewModelProvider(this).get(CourseDetailsViewModel::class.java)
                .getModuleBookmarkTime(courseId, moduleId)
                .observe(viewLifecycleOwner) { bookmark ->
                    val module = bookmark?.module ?: return@observe
                    module.autoCompleteManual?.let { autoCompleteManual = it }
                    val seconds = parseSeconds(module.bookmarkTime)
                    if (seconds > 0) videoView?.seekTo(seconds * 1000)
                }
        }
        return root
    }

    override fun onPause() {
        savePosition()
        videoView?.pause()
        super.onPause()
    }

    override fun onDestroyView() {
        savePosition()
        videoView?.stopPlayback()
        videoView = null
        if (fullScreen) activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onDestroyView()
    }

    /**
     * "<seconds watched>=<HH:mm:ss>", e.g. "75=00:01:15".
     */
    fun updateVideoTime(): String {
        savePosition()
        return "${positionMs / 1000}=${updateVideoTimeFormat()}"
    }

    /**
     * The current position as HH:mm:ss, the form the server keeps as the bookmark.
     */
    fun updateVideoTimeFormat(): String {
        savePosition()
        val total = positionMs / 1000
        return String.format(Locale.US, "%02d:%02d:%02d", total / 3600, total / 60 % 60, total % 60)
    }

    private fun savePosition() {
        val player = videoView ?: return
        if (player.currentPosition > 0) positionMs = player.currentPosition
    }

    /** "HH:mm:ss", "mm:ss" or plain seconds; 0 when blank or unreadable. */
    private fun parseSeconds(time: String?): Int {
        if (time.isNullOrBlank()) return 0
        return time.trim().split(":").fold(0) { acc, part ->
            acc * 60 + (part.trim().toDoubleOrNull()?.toInt() ?: return 0)
        }
    }
}
