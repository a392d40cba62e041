/*
 * Streams one audio URL in a dialog with a play/pause button, a seek bar and an elapsed/total time
 * label. Each tap on the button does one of three things: it pauses the current player, resumes it
 * from the saved position, or builds a fresh MediaPlayer that is prepared asynchronously and
 * started once prepared. While audio plays, the onEverySecond runnable is posted on the seek bar
 * once a second to copy the player position into the bar and refresh the time text through
 * updateTime. All these paths share the mediaPlayer field, which is replaced on every fresh start.
 * The close button cancels pending ticks and releases the player before dismissing.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.SeekBar
import java.io.IOException

import androidx.core.content.ContextCompat

import com.prilatec.learninghub.R
import com.prilatec.learninghub.mycourses.views.CourseDetailsActivity
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils

import kotlinx.android.synthetic.main.layout_audio_player.*

class AudioPlayerDialog(
    context: Context,
    private val strUrl: String,
    private val strTitle: String
) : Dialog(context) {

    // Replaced by a new instance on every fresh start; this first instance is released at the
    // first play tap without ever getting a data source.
    private var mediaPlayer = MediaPlayer()
    private var isAudioOpening: Boolean = false
    // True only between a pause and the next tap, and it decides whether that tap resumes the
    // player or rebuilds it.
    private var isPause = false
    // Position in milliseconds, captured on every tap and used as the seek target when resuming.
    private var currentPosition = 0
    // Milliseconds, set once the player is prepared; it is also the seek bar maximum, so bar
    // progress is measured in milliseconds.
    private var duration = 0

    init {
        setContentView(R.layout.layout_audio_player)
        initializeViews()
    }

    private fun initializeViews() {
        // Back and outside touches cannot close the dialog, so it can only be closed through
        // ivMediaClose, which releases the player.
        setCancelable(false)
        tvMediaTitle.text = strTitle
        ivMediaClose.setOnClickListener {
            playerSeekbar.removeCallbacks(onEverySecond)
            isAudioOpening = false
            // The dialog's own player is stopped and released here in every case. For material
            // other than the demo in CourseDetailsActivity, the activity's confirmation dialog is
            // then shown.
            stopAudioPlayer()
            if (strTitle != Utils.getLabelMap(context).get("demo_material") && context is CourseDetailsActivity) {
                (context as CourseDetailsActivity).showConfirmationDialog()
            }
            dismiss()
        }
        btnPlayAudio.setBackgroundResource(R.drawable.ic_play)
        // The tinted copy replaces the plain icon set just above, so the button shows the brand
        // colour.
        val drawable = ContextCompat.getDrawable(context, R.drawable.ic_play)!!
        drawable.setTint(SharedPreferenceUtil.getBrandColor())
        btnPlayAudio.background = drawable
        btnPlayAudio.setOnClickListener {
            // Read before branching, so a resume seeks back to where the pause left off.
            currentPosition = mediaPlayer.currentPosition
            if (mediaPlayer.isPlaying && isPause == false) {
                mediaPlayer.pause()
                btnPlayAudio.setBackgroundResource(R.drawable.ic_play)
                isPause = true
            } else {

                // Resume path: seeks and starts the existing player without preparing it again.
                if (isPause) {
                    mediaPlayer.seekTo(currentPosition)
                    mediaPlayer.start()
                } else {
                    // Fresh-start path, also reached after a track completes, because completion
                    // stops the player and leaves isPause false.
                    mediaPlayer.release()
                    mediaPlayer = MediaPlayer()
                    val attrs =
                        AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build()
                    mediaPlayer.setAudioAttributes(attrs)

                    try {
                        mediaPlayer.setDataSource(context, Uri.parse(strUrl))
                    } catch (e: IOException) {
                        Log.e("AudioPlayerDialog", "Unable to open audio", e)
                        // On failure the button keeps its play icon and no tick is posted.
                        return@setOnClickListener
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    mediaPlayer.setOnErrorListener { _, _, _ ->
                        btnPlayAudio.setBackgroundResource(R.drawable.ic_play)
                        true
                    }
                    // prepareAsync() returns at once, so start() follows in the prepared listener.
                    mediaPlayer.prepareAsync()
                    // After stop() isPlaying is false, so the tick loop ends and the next tap
                    // rebuilds the player.
                    mediaPlayer.setOnCompletionListener {
                        mediaPlayer.stop()
                        btnPlayAudio.setBackgroundResource(R.drawable.ic_play)
                    }

                    // The tick posted below stops at once while the player is still preparing, so
                    // it is posted again here once playback has really started.
                    mediaPlayer.setOnPreparedListener {
                        mediaPlayer.start()
                        duration = mediaPlayer.duration
                        playerSeekbar.max = duration
                        playerSeekbar.removeCallbacks(onEverySecond)
                        playerSeekbar.postDelayed(onEverySecond, 1000)
                    }
                    playerSeekbar.visibility = View.VISIBLE
                }
                // Runs for both resume and fresh start; removing first keeps ticks from stacking
                // into parallel loops.
                playerSeekbar.removeCallbacks(onEverySecond)
                playerSeekbar.postDelayed(onEverySecond, 1000)
                isPause = false
                val drawable = ContextCompat.getDrawable(context, R.drawable.ic_pause_image)!!
                drawable.setTint(SharedPreferenceUtil.getBrandColor())
                btnPlayAudio.background = drawable
            }

        }

        playerSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Progress is already in milliseconds, so it is passed straight to seekTo;
                // dropping the thumb at the middle of a 180000 ms track seeks to 90000, which is
                // 1:30.
                mediaPlayer.seekTo(seekBar!!.progress)
            }
        })

    }

    // stop() is called only while playing, but release() always runs, so the player cannot be used
    // after the dialog closes.
    private fun stopAudioPlayer() {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.stop()
        }
        mediaPlayer.release()
    }

    // Reposts itself only while the player is playing, so a pause or completion ends the loop
    // until the next tap posts it again.
    val onEverySecond: Runnable = object : Runnable {
        override fun run() {
            if (playerSeekbar != null) {
                playerSeekbar.progress = mediaPlayer.currentPosition
            }

            if (mediaPlayer.isPlaying) {
                playerSeekbar.postDelayed(this, 1000)
                updateTime()
            }
        }
    }

    // Shows elapsed and total time as mm:ss, or hh:mm:ss when the track is an hour or longer
    private fun updateTime() {
        do {
            val currentTime = mediaPlayer.currentPosition
            val durationTime = duration
            println("duration - " + duration + " current- " + currentTime)

            // Whole hours decide the layout: 245000 ms gives 0 hours and shows 04:05, while
            // 3725000 ms gives 1 hour and shows 01:02:05.
            if (durationTime / 1000 / 60 / 60 % 24 == 0) {
                val formattedTime =
                    String.format(
                        "%02d:%02d / %02d:%02d",
                        currentTime / 1000 / 60 % 60,
                        currentTime / 1000 % 60,
                        durationTime / 1000 / 60 % 60,
                        durationTime / 1000 % 60
                    )

                println("time is $formattedTime")
                tvTime.text = String.format(
                    "%02d:%02d / %02d:%02d",
                    currentTime / 1000 / 60 % 60,
                    currentTime / 1000 % 60,
                    durationTime / 1000 / 60 % 60,
                    durationTime / 1000 % 60
                )

            } else {

                val formattedTime =
                    String.format(
                        "%02d:%02d / %02d:%02d",
                        currentTime / 1000 / 60 % 60,
                        currentTime / 1000 % 60,
                        durationTime / 1000 / 60 % 60,
                        durationTime / 1000 % 60
                    )

                println("time is $formattedTime")

                tvTime.text = String.format(
                    "%02d:%02d:%02d / %02d:%02d:%02d",
                    currentTime / 1000 / 60 / 60 % 24,
                    currentTime / 1000 / 60 % 60,
                    currentTime / 1000 % 60,
                    durationTime / 1000 / 60 / 60 % 24,
                    durationTime / 1000 / 60 % 60,
                    durationTime / 1000 % 60
                )
            }
            // Any exception here, including division by zero while duration is still 0, is caught
            // and ignored.
            try {
                Log.d("Value: ", ((currentTime * 100) / duration).toString() + "")
                if (playerSeekbar.progress >= 100) {
                    return
                }
            } catch(e: Exception) {

            }
        } while (false)

    }

}
