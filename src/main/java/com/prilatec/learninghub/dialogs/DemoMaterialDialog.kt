/*
 * Shows demo material in a dialog. Only image or video mime types get the demo layout, and both go
 * through the video path, which gives the source to a VideoView with a MediaController. YouTube
 * sources are rebuilt into a watch URL from an extracted id, Vimeo sources are resolved
 * asynchronously through VimeoExtractor to a stream URL, and any other source is parsed as a URI
 * directly. A separate path records a module status change: it stores an update request in Realm,
 * patches the cached CourseDetails for that module, and writes it back as JSON.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import android.widget.Button
import android.widget.MediaController
import android.widget.TextView
import android.widget.VideoView
import androidx.lifecycle.ViewModelProvider
import com.prilatec.learninghub.R
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.mycourses.viewmodels.CourseDetailsViewModel
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.URL
import java.util.regex.Pattern
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.json.JSONObject
import org.w3c.dom.Attr
import vimeoextractor.OnVimeoExtractionListener
import vimeoextractor.VimeoExtractor
import vimeoextractor.VimeoVideo

class DemoMaterialDialog(
    context: Context,
    private var src: String,
    private var type: String,
    private var isLearningObject: Boolean,
    private var mimeType: String,
    private var courseId: String,
    private var courseCompletionId: String,
    private var moduleId: String,
    var addNotesAdapterListener: DemoMaterialAdapterListener
) : Dialog(context) {

    /**
     * Created in handleVideoLayout and anchored to the VideoView; it stays null until then.
     */
    private var mediaController: MediaController? = null

    private var loadingProgressBar: LoadingProgressBar? = null

    private var labelMap = Utils.getLabelMap(context)

    /**
     * Created only for learning objects, through NewInstanceFactory, so it is a new instance that
     * is not held by any ViewModelStore.
     */
    private var courseDetailsViewModel: CourseDetailsViewModel? = null

    private var currentPosition = 0
    private var duration = 0

    private var isPause = false
    private var isAudioOpening = false

    init {
        // These are substring checks, so for example video/mp4 and image/png both enter this
        // branch. setContentView must run before initializeViews, because otherwise its
        // findViewById calls return null.
        if (mimeType.contains("image") || mimeType.contains("video")) {
            setContentView(R.layout.dialog_demo_material)
            initializeViews()
        } else if (mimeType.contains("audio")) {
        }
    }

    /**
     * Created on first use, so no native player is allocated unless audio code touches it.
     * Code reached from init must not use mediaPlayer.
     */
    private val mediaPlayer: MediaPlayer by lazy { MediaPlayer() }

    val onEverySecond: Runnable = Runnable {
    }

    /**
     * Returns an empty string unless the input is non-blank, starts with http and matches the
     * whole pattern. Group 2 is the text after a marker such as v= or embed/, cut at #, & or ?,
     * and it is kept only if it is exactly 11 characters long. For example, a value ending in v=,
     * then 11 characters, then &t=5 yields those 11 characters.
     */
    private fun getYoutubeVideoId(youtubeUrl: String?): String {
        var video_id = ""
        if (youtubeUrl != null && youtubeUrl.trim { it <= ' ' }.isNotEmpty() && youtubeUrl.startsWith("http")) {
            val expression =
                "^.*(youtu.be\\/|v\\/|e\\/|u\\/\\w+\\/|embed\\/|v=)([^#\\&\\?]*).*"
            val compile = Pattern.compile(expression, Pattern.CASE_INSENSITIVE)
            val matcher = compile.matcher(youtubeUrl)

            if (matcher.matches()) {
                val matchedVideoId = matcher.group(2)
                if (matchedVideoId != null && matchedVideoId.length == 11) video_id = matchedVideoId
            }
        }
        return video_id
    }

    /**
     * Finds the first run of characters other than #, & or ? that directly follows youtu.be/,
     * watch?v=, /videos/ or embed/; the lookbehind keeps the marker out of the match. If nothing
     * matches, or the input is null (toString turns it into the text null), the result is the
     * literal error.
     */
    private fun getYouTubeId(youTubeUrl: String?): String {
        var videoId = "error"
        val pattern = "(?<=youtu.be/|watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*"
        val compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE)
        val matcher = compiledPattern.matcher(youTubeUrl.toString())
        if (matcher.find()) {
            videoId = matcher.group()
        }
        return videoId
    }

    private fun handleImageLayout() {

    }

    /**
     * Fetches an XML feed for the extracted id and scans its media:content elements. Each element
     * that has yt:format replaces the candidate URL with its url attribute, and the first element
     * with format 1 is returned at once. If no element has format 1, the last url seen is
     * returned. If there are no such elements, or any exception occurs, the input URL comes back
     * unchanged.
     */
    fun getUrlVideoRTSP(urlYoutube: String): String {
        return try {
            val factory = DocumentBuilderFactory.newInstance()
            try {
                // Rejecting DOCTYPE declarations stops the parser from loading DTDs or external
                // entities. Parsers without this feature throw here, and the catch lets parsing go
                // ahead without it.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
            } catch (ignored: ParserConfigurationException) {
                // feature not supported by this parser
            }
            val builder = factory.newDocumentBuilder()
            val id = getYouTubeId(urlYoutube)
            val connection =
                URL("http://gdata.youtube.com/feeds/base/videos/-/justinbieber?orderby=published&alt=rss&client=ytapi-youtube-rss-redirect&v=2$id").openConnection() as HttpURLConnection
            // use closes the stream, and finally disconnects even when parse throws, so an
            // exception reaches the outer catch with the connection already released.
            val doc = try {
                connection.inputStream.use { builder.parse(it) }
            } finally {
                connection.disconnect()
            }
            val nl = doc.documentElement.getElementsByTagName("media:content")
            var m3gppURL = urlYoutube
            for (i in 0..nl.length - 1) {
                val node = nl.item(i)
                if (node != null) {
                    // A new map is made for each node, so attributes from one element never carry
                    // over to the next.
                    val media: MutableMap<String, String?> =
                        HashMap()
                    val attrs = node.attributes
                    for (j in 0..attrs.length - 1) {
                        val attr = attrs.item(j) as Attr
                        media[attr.name] = attr.value
                    }
                    // the entry with format "1" carries the RTSP stream url
                    if (media.containsKey("yt:format")) {
                        val format = media["yt:format"]
                        if (media.containsKey("url")) {
                            m3gppURL = media["url"]!!
                        }
                        if (format.equals("1")) {
                            return m3gppURL
                        }
                    }
                }
            }
            m3gppURL
        } catch (ex: Exception) {
            println("## " + ex.message)
            urlYoutube
        }
    }

    /**
     * Called for both images and videos. In the Vimeo branch the VideoView gets its URI only when
     * the extractor calls back, so playback starts asynchronously.
     */
    private fun handleVideoLayout() {
        mediaController = MediaController(context)
        mediaController?.setAnchorView(findViewById<VideoView>(R.id.videoView))
        findViewById<VideoView>(R.id.videoView).setMediaController(mediaController)
        var uri: Uri?
        if (src.contains("youtube") || src.contains("youtu.be")) {
            // If no id is found, this becomes a watch URL with error as its id.
            val source = "https://www.youtube.com/watch?v=${getYouTubeId(src)}"
            uri = Uri.parse(source)
            findViewById<VideoView>(R.id.videoView).setVideoURI(uri)
            findViewById<VideoView>(R.id.videoView).start()
        }else if (src.contains("vimeo")){
            VimeoExtractor.getInstance().fetchVideoWithURL(src,null, object : OnVimeoExtractionListener {
                override fun onSuccess(video : VimeoVideo?) {
                    // Takes the value of the first entry in streams; a null video or null streams
                    // leaves url null.
                    val url = video?.let { vimeoVideo ->
                        vimeoVideo.streams?.entries?.first()?.let { entry ->
                            entry.value
                        }
                    }
                    val videoUri = Uri.parse(url)
                    if (videoUri != null) {
                        findViewById<VideoView>(R.id.videoView).setVideoURI(videoUri)
                        findViewById<VideoView>(R.id.videoView).start()
                    } else {
                        Log.e("Cann't play", "Cant Play Video.1")
                    }
                }
                override fun onFailure(throwable: Throwable?) {
                    Log.e("Cann't play", "Cant Play Video.2")
                }
            })
        } else {
            uri = Uri.parse(src)
            findViewById<VideoView>(R.id.videoView).setVideoURI(uri)
            findViewById<VideoView>(R.id.videoView).start()
        }
    }

    /**
     * labelMap is initialized above init, so it is ready here; a label key that is missing sets
     * the button or title text to null.
     */
    private fun initializeViews() {
        loadingProgressBar = LoadingProgressBar(context)
        findViewById<Button>(R.id.btnCancel).text = labelMap["cancel"]
        findViewById<TextView>(R.id.tvDemoMaterial).text = labelMap["demo_material"]
        if (isLearningObject) {
            courseDetailsViewModel = ViewModelProvider.NewInstanceFactory()
                .create(CourseDetailsViewModel::class.java)
        }

        handleVideoLayout()
        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }
    }

    private fun releaseAudioPlayerComponents() {
    }

    private fun changeModuleStatus(status: String) {
    }

    /**
     * Integer.parseInt throws NumberFormatException for a status that is not numeric. The date
     * fields are sent as empty strings. For example, status 2 produces completion_status 2 for
     * this course, module and completion id.
     */
    private fun saveAPIRequest(status: String) {
        val jsonObject = org.json.JSONObject()
        jsonObject.put("course_id", courseId)
        jsonObject.put("module_id", moduleId)
        jsonObject.put("course_completion_id", courseCompletionId)
        jsonObject.put("first_access_date", "")
        jsonObject.put("last_access_date", "")
        jsonObject.put("completion_date", "")
        jsonObject.put("course_first_access_date", "")
        jsonObject.put("course_last_access_date", "")
        jsonObject.put("course_completion_date", "")
        jsonObject.put("completion_status", Integer.parseInt(status))
        jsonObject.put("lang_id", SharedPreferenceUtil.readString("language_id"))
        val realmDb = RealmDb()
        realmDb.saveApiRequest(
            "${SharedPreferenceUtil.baseUrl}/api/my_courses/update_module_status",
            Condition::class.java,
            jsonObject
        )
        val courseDetailsObject = realmDb.readRealmCourseDetail(
            courseId,
            CourseDetails::class.java
        )
        // Every module whose moduleId matches gets the new status, not only the first. A null
        // course or a null module list skips the loop.
        courseDetailsObject?.modulesDetails?.let {
            for (moduleDetail in it) {
                if (moduleDetail.moduleId == moduleId) {
                    moduleDetail.moduleStatus = status
                }
            }
        }
        // Gson turns a null course into the text null, and JSONObject rejects that text in
        // saveInRealmDb with a JSONException.
        val courseObject = Gson().toJson(courseDetailsObject)
        saveInRealmDb(courseObject!!)
    }

    /**
     * The course id used as the storage key is read from the course_details object of the
     * serialized JSON; getJSONObject throws JSONException if that object is absent.
     */
    private fun saveInRealmDb(response: String) {
        val jsonObject = JSONObject(response)
        val courseId = jsonObject.getJSONObject("course_details").get("course_id").toString()
        RealmDb().saveCourseDetails(courseId, response, CourseDetails::class.java)
    }

    /**
     * Yes records status 2 and No records status 1, both through changeModuleStatus.
     */
    private fun showConfirmationDialog() {
        val confirmationDialogListener = object : ConfirmationDialog.ConfirmationDialogListener {
            override fun onYesButtonClicked() {
                changeModuleStatus("2")
            }

            override fun onNoButtonClicked() {
                changeModuleStatus("1")
            }
        }
        val confirmationDialog =
            ConfirmationDialog(context, false, confirmationDialogListener)
        confirmationDialog.show()
    }

    /**
     * The dialog's creator implements this, and the dialog keeps it in addNotesAdapterListener.
     */
    interface DemoMaterialAdapterListener {
        fun addDemo(message: String)
    }

    /**
     * Reading mediaPlayer here creates the player if it does not exist yet, and stop is called
     * only while it is playing. release frees the native player. The lazy property keeps returning
     * this same instance, so mediaPlayer must not be used after this call.
     */
    private fun stopAudioPlayer() {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.stop()
        }
        mediaPlayer.release()
    }

    private fun updateTime() {
    }
}
