/*
 * Plays a remote audio URL inside a modal dialog with a play/pause button, seek bar and time
 * label, and downloads files into the app folder with result callbacks. audioPlayer builds the
 * dialog, and the first play tap loads and prepares the URL asynchronously. onPrepared starts
 * playback, sizes the seek bar to the duration and schedules progressUpdater, which ticks about
 * once a second, moving the seek bar and calling updateProgress to rewrite the label. The player
 * and view references are fields of one shared instance from the companion, so each audioPlayer
 * call releases the earlier player and rebinds the views. downloadFile reuses an existing local
 * file or starts a tagged download.
 */
package com.prilatec.learninghub.utils

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.DownloadListener
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.prilatec.learninghub.R
import com.prilatec.learninghub.application.AbaraApp
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.mycourses.views.CourseDetailsActivity
import io.realm.internal.SyncObjectServerFacade
import java.io.File
import java.io.IOException

class DownloadFileHelper : MediaPlayer.OnCompletionListener,
    MediaPlayer.OnPreparedListener {
    /**
     * Shared by the dialog callbacks, onPrepared and stopAudioPlayer; audioPlayer releases and
     * replaces it on each call.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var btnPlayAudio: ImageView? = null
    private var tvMediaTitle: TextView? = null
    private var tvTime: TextView? = null
    private var playerSeekbar: SeekBar? = null
    /**
     * Milliseconds, captured on every play/pause tap and used as the resume point after a pause.
     */
    private var pausedPosition = 0
    /**
     * True only between a pause tap and the next play tap; it separates resuming from a first play
     * that must load and prepare the source.
     */
    private var paused = false
    private val progressEnabled = true
    /**
     * Runs on the seek bar's handler and re-posts itself only while the player is playing, so
     * after a pause or the end of the track it stops until posted again; removeCallbacks before
     * postDelayed keeps a single pending copy.
     */
    private val progressUpdater: Runnable = object : Runnable {
        override fun run() {
            if (progressEnabled) {
                playerSeekbar!!.progress = mediaPlayer!!.currentPosition
                if (mediaPlayer!!.isPlaying) {
                    playerSeekbar!!.removeCallbacks(this)
                    playerSeekbar!!.postDelayed(this, 1000)
                    updateProgress()
                }
            }
        }
    }
    /**
     * Track length in milliseconds, set in onPrepared and 0 until then.
     */
    private var duration = 0
    private var dialog: AlertDialog? = null
    private var dialogOpen: Boolean = false

    /**
     * Builds a non-cancelable dialog for one track; nothing plays until the user taps play, and
     * the new views replace the stored references.
     */
    fun audioPlayer(context: Context, strUrl: String, strTitle: String) {

        playerSeekbar?.removeCallbacks(progressUpdater)
        mediaPlayer?.release()
        paused = false
        mediaPlayer = MediaPlayer()
        val builder = AlertDialog.Builder(context)
        builder.setCancelable(false)

        val inflater = LayoutInflater.from(context)
        val dialogView: View = inflater.inflate(R.layout.layout_audio_player, null, false)
        builder.setView(dialogView)

        btnPlayAudio = dialogView.findViewById(R.id.btnPlayAudio)
        playerSeekbar = dialogView.findViewById(R.id.playerSeekbar)
        tvTime = dialogView.findViewById(R.id.tvTime)
        tvMediaTitle = dialogView.findViewById(R.id.tvMediaTitle)
        tvMediaTitle!!.setText(strTitle)

        dialogView.findViewById<ImageView>(R.id.closeDialog).setOnClickListener { v: View? ->
            dialog?.dismiss()
            dialogOpen = false
            // Demo material, or a dialog opened outside CourseDetailsActivity, only stops
            // playback. The else branch runs only when context is a CourseDetailsActivity, so the
            // cast there holds.
            if (strTitle == Utils.getLabelMap(context)
                    .get("demo_material") || context !is CourseDetailsActivity
            ) {
                stopAudioPlayer()
            } else {
                stopAudioPlayer()
                (context as CourseDetailsActivity).showConfirmationDialog()
            }
            playerSeekbar?.removeCallbacks(progressUpdater)
            mediaPlayer?.release()
        }

        btnPlayAudio!!.setBackgroundResource(R.drawable.ic_play)
        btnPlayAudio!!.setOnClickListener { v: View? ->
            pausedPosition = mediaPlayer!!.currentPosition
            if (mediaPlayer!!.isPlaying && !paused) {
                mediaPlayer!!.pause()
                btnPlayAudio!!.setBackgroundResource(R.drawable.ic_play)
                paused = true
            } else {
                // A paused player resumes from the saved position. Otherwise this is the first
                // play, which loads the URL and prepares it asynchronously, starting once prepared.
                if (paused) {
                    mediaPlayer!!.seekTo(pausedPosition)
                    mediaPlayer!!.start()
                    playerSeekbar!!.removeCallbacks(progressUpdater)
                } else {
                    // reset returns the player to the idle state, which setDataSource requires.
                    mediaPlayer!!.reset()
                    mediaPlayer!!.setOnCompletionListener(this@DownloadFileHelper)
                    mediaPlayer!!.setOnPreparedListener(this@DownloadFileHelper)
                    try {
                        mediaPlayer!!.setDataSource(context, Uri.parse(strUrl))
                        // Returns at once; playback begins in onPrepared, and an IOException from
                        // setDataSource is only printed.
                        mediaPlayer!!.prepareAsync()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    playerSeekbar!!.visibility = View.VISIBLE
                    playerSeekbar!!.removeCallbacks(progressUpdater)
                }
                // Both paths schedule a tick one second out; onPrepared also re-posts the updater.
                playerSeekbar!!.postDelayed(progressUpdater, 1000)
                paused = false
                btnPlayAudio!!.setBackgroundResource(R.drawable.ic_pause)
            }
        }
        dialog = builder.create()
        dialog!!.show()
        // Seeks only when the user lifts the thumb, not while dragging; progress is in
        // milliseconds because onPrepared sets max to the duration.
        playerSeekbar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, i: Int, b: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                mediaPlayer!!.seekTo(seekBar!!.progress)
            }
        })
    }

    /**
     * Writes current / total time to tvTime. Duration 3,725,000 ms gives 1 h 2 min 5 s, so
     * position 65,000 ms reads 00:01:05 / 01:02:05; under one hour mm:ss is used, so 200,000 ms
     * reads 03:20.
     */
    private fun updateProgress() {
        var totalSecs = 0
        var totalMins = 0
        var totalHour = 0
        // The body runs once; do/while(false) gives break a block to leave.
        do {
            val currentPosition = mediaPlayer!!.currentPosition
            println("duration - $duration current- $currentPosition")
            totalSecs = (duration / 1000) % 60
            totalMins = (duration / (1000 * 60)) % 60
            // Hours wrap at 24 because of the modulo.
            totalHour = (duration / (1000 * 60 * 60)) % 24
            var currentSecs = (currentPosition / 1000) % 60
            var currentMins = (currentPosition / (1000 * 60)) % 60
            var currentHour = (currentPosition / (1000 * 60 * 60)) % 24

            // The hour format is chosen from the total duration alone, not from the current
            // position.
            if (totalHour != 0) {
                println(
                    "time is " + java.lang.String.format(
                        "%02d:%02d / %02d:%02d",
                        currentMins, currentSecs, totalMins, totalSecs
                    )
                )
                tvTime!!.setText(
                    java.lang.String.format(
                        "%02d:%02d:%02d / %02d:%02d:%02d",
                        currentHour, currentMins, currentSecs,
                        totalHour, totalMins, totalSecs
                    )
                )
            } else {
                println(
                    "time is " + java.lang.String.format(
                        "%02d:%02d / %02d:%02d",
                        currentMins, currentSecs, totalMins, totalSecs
                    )
                )
                tvTime!!.setText(
                    String.format(
                        "%02d:%02d / %02d:%02d",
                        currentMins, currentSecs, totalMins, totalSecs
                    )
                )
            }

            try {
                // With duration 0 the division throws ArithmeticException, which the empty catch
                // swallows.
                Log.d("Value: ", "" + (currentPosition * 100 / duration).toString())
                if (playerSeekbar!!.progress >= 100) break
            } catch (e: Exception) {
            }
        } while (false)
    }

    /**
     * No action on completion; progressUpdater stops re-posting itself once isPlaying is false.
     */
    override fun onCompletion(mp: MediaPlayer?) {
    }

    /**
     * Starts playback and makes the seek bar's max the duration, so progress and seekTo use the
     * same millisecond units.
     */
    override fun onPrepared(mp: MediaPlayer?) {
        mediaPlayer!!.start()
        duration = mediaPlayer!!.duration
        playerSeekbar!!.max = duration
        playerSeekbar!!.removeCallbacks(progressUpdater)
        playerSeekbar!!.postDelayed(progressUpdater, 1000)
    }

    /**
     * Cancels only requests tagged "downloadAudio"; downloadFile tags requests with the caller's
     * tag.
     */
    fun stopAudioDownloading() {
        if (AndroidNetworking.isRequestRunning("downloadAudio")) {
            AndroidNetworking.cancel("downloadAudio")
            AndroidNetworking.forceCancel("downloadAudio")
        }
    }

    /**
     * When playing, stops the updater, then pauses, stops and dismisses; otherwise only dismisses.
     * Exceptions, such as a null player before any audioPlayer call or calls on a released player,
     * are caught and printed.
     */
    fun stopAudioPlayer() {
        try {
            if (mediaPlayer!!.isPlaying) {
                playerSeekbar!!.removeCallbacks(progressUpdater)
                mediaPlayer!!.pause()
                mediaPlayer!!.stop()
                dialog!!.dismiss()
            } else {
                dialog?.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Interface to give call back to the class that started the download
     */
    interface DownloadFileListener {
        /**
         * Receives the absolute local path and the caller's tag, or the title when the tag is
         * null.
         */
        fun onFileDownloaded(filePath: String, tag: String)
        fun onFileDownloadFailed(message: String)
    }

    /**
     * The file name is the text after the last '/', so ".../media/lesson1.mp3" is stored as
     * lesson1.mp3 in AbaraApp.folder. Without storage permission it returns "". If the file
     * exists, the listener fires synchronously and the local path is returned. Otherwise the
     * download runs in the background, the URL is returned at once and the listener fires later.
     */
    fun downloadFile(title:String,url: String, context: Context, downloadFileListener: DownloadFileListener?=null, tag: String?=null): String {

        val fileName = url?.substring(url.lastIndexOf('/') + 1)
        val file = File(AbaraApp.folder + File.separator + fileName)
        var fileURL = url?:""
        if (Utils.checkPermissionForStorage(context)) {
            if (!file.exists()) {
                // Initializes the networking library with the application context before each
                // download.
                AndroidNetworking.initialize(SyncObjectServerFacade.getApplicationContext())
                AndroidNetworking.download(
                    url,
                    AbaraApp.folder + File.separator,
                    fileName
                ).setTag(tag).setPriority(
                    Priority.MEDIUM
                ).build().startDownload(object : DownloadListener, com.androidnetworking.interfaces.DownloadListener {
                    override fun onDownloadComplete() {
                        println("##### Download Complete ######")
                        downloadFileListener?.onFileDownloaded(file.absolutePath, tag ?: title)
                    }

                    override fun onDownloadStart(
                        sourceUrl: String?,
                        userAgent: String?,
                        contentDisposition: String?,
                        mimetype: String?,
                        contentLength: Long
                    ) {
                        println("##### Download Started ######")
                    }

                    override fun onError(anError: ANError?) {
                        println("##### Download ERROR Deleting File ######")
                        // Removing the partial file keeps the next call from treating it as
                        // present and skipping the download; the failure message requires context
                        // to be a BaseActivity.
                        file.delete()
                        downloadFileListener?.onFileDownloadFailed((context as BaseActivity).getLabelMap()
                            .get("unavailable_offline") as String)
                    }
                })
            }else{
                downloadFileListener?.onFileDownloaded(file.absolutePath, tag ?: title)
                fileURL = file.absolutePath
            }
        }else{
            fileURL = ""
        }
        return fileURL
    }

    companion object {

        private var singleton: DownloadFileHelper? = null
        /**
         * JvmName renames the getter to instanceValue so it does not clash with getInstance() on
         * the JVM.
         */
        @get:JvmName("instanceValue")
        val instance: DownloadFileHelper get() = getInstance()

        /**
         * Synchronized on the companion, so concurrent first calls create a single instance and
         * every caller shares one player and dialog state.
         */
        @Synchronized
        fun getInstance(): DownloadFileHelper {

            if (singleton == null) {
                if (singleton == null) {
                    singleton = DownloadFileHelper()
                }
            }
            return singleton!!
        }
    }
}
