/*
 * Binds the comments of a query thread to eight RecyclerView row layouts. Rows are split by
 * whether a comment's fromUser equals userId, and by the MIME type derived from its fileName:
 * image, video, another file, or none for plain text. getItemViewType picks the type,
 * onCreateViewHolder inflates the matching layout and reloads labelMap, and onBindViewHolder hands
 * off to one bind method per type. Media and file rows look for a local copy at AbaraApp.folder
 * plus the last path segment of fileName. Without one they offer a download through
 * DownloadFileHelper, tagged with the comment id, which the cancel button passes to
 * AndroidNetworking.cancel. Download progress lives in each AllComment's isDownloading flag, and
 * every success callback touches its row only if that row still shows the same item.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.androidnetworking.AndroidNetworking
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.prilatec.learninghub.R
import com.prilatec.learninghub.application.AbaraApp
import com.prilatec.learninghub.classroom.view.MediaPlayerActivity
import com.prilatec.learninghub.dialogs.AudioPlayerDialog
import com.prilatec.learninghub.models.querydetails.AllComment
import com.prilatec.learninghub.utils.DownloadFileHelper
import com.prilatec.learninghub.utils.GlideApp
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.getDrawableIconFromExtension
import com.prilatec.learninghub.utils.getMimeTypeFromUrl
import com.prilatec.learninghub.utils.openFile

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.util.HashMap

import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * context serves Glide, string, color and drawable lookups and activity starts; the image rows
 * cast it to AppCompatActivity for a shared-element transition, so it must be an activity when
 * those thumbnails are tapped. list is read by position on each bind and by the download callbacks
 * to confirm that a row still shows its comment. userId decides which side of the conversation,
 * user or admin, a comment is drawn on.
 */
class QueriesChatAdapter(
    var context: Context,
    var list: ArrayList<AllComment>,
    var userId: String
) : RecyclerView.Adapter<QueriesChatAdapter.CustomAdapter>() {

    /**
     * Localized labels that bindStatus reads for the open, closed and by texts. It is lateinit and
     * filled only in onCreateViewHolder, which RecyclerView runs before binding any holder it
     * creates, so bindStatus must never be reached without a holder having been created first.
     */
    lateinit var labelMap: HashMap<String, String>
    /**
     * View-type ids: getItemViewType returns them, onCreateViewHolder inflates by them and
     * onBindViewHolder dispatches on them, so all three must list the same eight values and each
     * value must stay distinct. Ids 0 to 3 are rows from other senders and 4 to 7 are rows from
     * userId.
     */
    val ADMIN_TEXT_LAYOUT = 0
    val ADMIN_IMAGE_LAYOUT = 1
    val ADMIN_VIDEO_LAYOUT = 2
    val ADMIN_FILE_LAYOUT = 3
    val USER_TEXT_LAYOUT = 4
    val USER_IMAGE_LAYOUT = 5
    val USER_VIDEO_LAYOUT = 6
    val USER_FILE_LAYOUT = 7
    var circularProgressDrawable: CircularProgressDrawable? = null

    init {
        Log.e("circular progressbar=", " initialized")
        circularProgressDrawable = CircularProgressDrawable(context)
        circularProgressDrawable!!.strokeWidth = 5f
        circularProgressDrawable!!.centerRadius = 30f
        circularProgressDrawable!!.start()
    }


    override fun getItemCount(): Int {
        return list.size
    }


    /**
     * fileName is dereferenced with !!, so every comment, text ones included, needs a non-null
     * fileName or this throws. A null MIME type becomes an empty string, and that empty string is
     * what selects the text layouts.
     */
    override fun getItemViewType(position: Int): Int {
        val uri = list[position].fileName!!
        var mimeType = getMimeTypeFromUrl(uri)
        if (mimeType == null) {
            mimeType = ""
        }
        // Branches test the sender first, then image, then video, then any other non-empty type.
        // Example: a comment from another user whose fileName yields a type containing video fails
        // the four user branches and the admin image branch, and returns ADMIN_VIDEO_LAYOUT, which
        // is 2.
        return if (list[position].fromUser == userId && mimeType.contains("image")) {
            USER_IMAGE_LAYOUT
        } else if (list[position].fromUser == userId && mimeType.contains("video")) {
            USER_VIDEO_LAYOUT
        } else if (list[position].fromUser == userId && mimeType != "") {
            USER_FILE_LAYOUT
        } else if (list[position].fromUser == userId) {
            USER_TEXT_LAYOUT
        } else if (list[position].fromUser != userId && mimeType.contains("image")) {
            ADMIN_IMAGE_LAYOUT
        } else if (list[position].fromUser != userId && mimeType.contains("video")) {
            ADMIN_VIDEO_LAYOUT
        } else if (list[position].fromUser != userId && mimeType != "") {
            ADMIN_FILE_LAYOUT
        } else if (list[position].fromUser != userId) {
            ADMIN_TEXT_LAYOUT
        } else {
            ADMIN_TEXT_LAYOUT
        }
    }

    /**
     * The holder's itemViewType was fixed from getItemViewType when RecyclerView created it, so
     * each case here lines up with the layout inflated for it; a value outside the eight cases
     * binds nothing.
     */
    override fun onBindViewHolder(holder: CustomAdapter, position: Int) {
        when {
            holder.itemViewType == ADMIN_TEXT_LAYOUT -> {
                bindAdminTextLayout(holder, position)
            }
            holder.itemViewType == USER_TEXT_LAYOUT -> {
                bindUserTextLayout(holder, position)
            }
            holder.itemViewType == USER_IMAGE_LAYOUT -> {
                bindUserImageLayout(holder, position)
            }
            holder.itemViewType == ADMIN_IMAGE_LAYOUT -> {
                bindAdminImageLayout(holder, position)
            }
            holder.itemViewType == USER_VIDEO_LAYOUT -> {
                bindUserVideoLayout(holder, position)
            }
            holder.itemViewType == ADMIN_VIDEO_LAYOUT -> {
                bindAdminVideoLayout(holder, position)
            }
            holder.itemViewType == USER_FILE_LAYOUT -> {
                bindUserFileLayout(holder, position)
            }
            holder.itemViewType == ADMIN_FILE_LAYOUT -> {
                bindAdminFileLayout(holder, position)
            }
        }
    }


    /**
     * Holds no cached child views, so every bind method looks children up with findViewById on
     * itemView each time; each id used must exist in the layout inflated for that view type, or
     * the lookup returns null and the access fails.
     */
    inner class CustomAdapter(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomAdapter {

        /**
         * Reloaded on every holder creation from Utils, which also guarantees labelMap is set
         * before any bind can call bindStatus.
         */
        labelMap = Utils.getLabelMap(context)

        val view: View? = when (viewType) {
            ADMIN_TEXT_LAYOUT -> {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.single_admin_text_item_new_theme, parent, false)
            }
            USER_TEXT_LAYOUT -> {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.single_user_text_item_new_theme, parent, false)
            }
            ADMIN_IMAGE_LAYOUT -> {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.single_admin_image_item_new_theme, parent, false)
            }
            USER_IMAGE_LAYOUT -> {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.single_user_image_item_new_theme, parent, false)
            }
            USER_VIDEO_LAYOUT -> {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.single_user_video_item_new_theme, parent, false)
            }
            ADMIN_VIDEO_LAYOUT -> {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.single_admin_video_item_new_theme, parent, false)
            }
            USER_FILE_LAYOUT -> {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.single_user_file_item_new_theme, parent, false)
            }
            ADMIN_FILE_LAYOUT -> {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.single_admin_file_item_new_theme, parent, false)
            }
            else -> {
                null
            }
        }
        /**
         * An unknown viewType leaves view null and the !! throws, so a new view type needs its own
         * inflate branch above as well as a bind case.
         */
        return CustomAdapter(view!!)
    }

    /**
     * Renders a text-only comment from another sender: profile picture, a by-name line from the
     * txt_by_txt_space_txt format, the HTML description in compact mode, the raw createdAt string
     * and the optional status. description must be non-null here, unlike the user image, user
     * video and both file binders, which fall back to an empty string.
     */
    private fun bindAdminTextLayout(holder: CustomAdapter, position: Int) {
        val item = list[position]
        GlideApp.with(context).load(item.userDetails?.profilePic)
            .into(holder.itemView.findViewById<CircleImageView>(R.id.imgAdminText))
        holder.itemView.findViewById<TextView>(R.id.txtAdminName).text = String.format(
            context.getString(R.string.txt_by_txt_space_txt),
            item.userDetails?.lFname,
            item.userDetails?.lLname
        )
        val adminText = holder.itemView.findViewById<TextView>(R.id.txtAdminTextComment)

        adminText.text = HtmlCompat.fromHtml(item.description!!, HtmlCompat.FROM_HTML_MODE_COMPACT)

        holder.itemView.findViewById<TextView>(R.id.txtAdminTextDate).text = item.createdAt

        // The status view is hidden when the item has no status.
        val txtStatus = holder.itemView.findViewById<TextView>(R.id.txtAdminTextStatus)
        if (!item.status.isNullOrEmpty()) {
            bindStatus(item, txtStatus)
        } else {
            txtStatus.visibility = View.GONE
        }

    }

    /**
     * Same structure as the admin text row, for comments from userId. The status view is hidden
     * first and shown again only by bindStatus, so a recycled row that last showed a status does
     * not keep a stale one.
     */
    private fun bindUserTextLayout(holder: CustomAdapter, position: Int) {
        val item = list[position]
        GlideApp.with(context).load(item.userDetails?.profilePic)
            .into(holder.itemView.findViewById<CircleImageView>(R.id.imgUserText))

        holder.itemView.findViewById<TextView>(R.id.txtUserName).text = String.format(
            context.getString(R.string.txt_by_txt_space_txt),
            item.userDetails?.lFname,
            item.userDetails?.lLname
        )
        holder.itemView.findViewById<TextView>(R.id.txtUserComment).text = HtmlCompat.fromHtml(
            item.description.toString(),
            HtmlCompat.FROM_HTML_MODE_COMPACT
        )
        holder.itemView.findViewById<TextView>(R.id.txtUserTextDate).text = item.createdAt

        holder.itemView.findViewById<TextView>(R.id.txtUserTextStatus).visibility = View.GONE
        if (!item.status.isNullOrEmpty()) {
            val txtStatus = holder.itemView.findViewById<TextView>(R.id.txtUserTextStatus)
            bindStatus(item, txtStatus)
        }

    }


    /**
     * Binds an image comment from another sender, choosing between a blurred remote preview and
     * the downloaded local copy, and wiring the download, cancel and open actions for the row.
     */
    private fun bindAdminImageLayout(holder: CustomAdapter, position: Int) {
        val item = list[position]
        GlideApp.with(context).load(item.userDetails?.profilePic)
            .into(holder.itemView.findViewById<CircleImageView>(R.id.imgAdminImageUser))

        // The progress and cancel views follow item.isDownloading, so a row recycled while its
        // transfer runs still shows progress. The size label is left untouched in the idle case,
        // because the preview listener decides when it appears.
        if (item.isDownloading) {
            holder.itemView.findViewById<ImageView>(R.id.imgCancelAdminImageDownloading).visibility = View.VISIBLE
            holder.itemView.findViewById<ProgressBar>(R.id.pbAdminImageDownload).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.txtAdminImageSizeToDownload).visibility = View.GONE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.imgCancelAdminImageDownloading).visibility = View.GONE
            holder.itemView.findViewById<ProgressBar>(R.id.pbAdminImageDownload).visibility = View.GONE
        }

        // The local copy path is AbaraApp.folder, the separator and the text after the last slash
        // of fileName. Example: a fileName ending in a/b/photo.png gives folder/photo.png. A null
        // fileName puts the word null into the path.
        val fileName = "${AbaraApp.folder}${File.separator}${
            item.fileName?.substringAfterLast(
                '/'
            )
        }"
        val downloadFile = File(fileName)

        // Until a local copy exists, the remote image is shown blurred with radius 25 and cached
        // on disk. The size label that starts the download only appears from
        // setImageLayoutOfAdminListener once this preview has loaded or failed to load.
        if (!downloadFile.exists()) {
            GlideApp.with(context).asBitmap().load(item.fileName).transform(
                BlurTransformation(25)
            ).diskCacheStrategy(DiskCacheStrategy.ALL).
            listener(setImageLayoutOfAdminListener(holder, item))
                .into(holder.itemView.findViewById<ImageView>(R.id.imgAdminImageThumbnail))
        }
        else {
            GlideApp.with(context).load(downloadFile.absolutePath)
                .into(holder.itemView.findViewById<ImageView>(R.id.imgAdminImageThumbnail))
        }

        holder.itemView.findViewById<TextView>(R.id.txtAdminImageName).text = String.format(
            context.getString(R.string.txt_by_txt_space_txt),
            item.userDetails?.lFname,
            item.userDetails?.lLname
        )

        // On API 24 and above the platform Html.fromHtml parses the trimmed description, which
        // must then be non-null. Older versions go through HtmlCompat with an empty-string
        // fallback.
        holder.itemView.findViewById<TextView>(R.id.txtAdminImageComment).text =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                item.description!!.trim().toString(),
                Html.FROM_HTML_MODE_LEGACY
            ) else HtmlCompat.fromHtml(
                item.description ?: "",
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )

        holder.itemView.findViewById<TextView>(R.id.txtAdminImageDate).text = item.createdAt

        holder.itemView.findViewById<TextView>(R.id.txtAdminImageStatus).visibility = View.GONE
        if (!item.status.isNullOrEmpty()) {
            val txtStatus = holder.itemView.findViewById<TextView>(R.id.txtAdminImageStatus)
            bindStatus(item, txtStatus)
        }

        // The flag is set on the model before the transfer starts, so a rebind during the download
        // restores the progress views. The last argument, the comment id as a string, is the same
        // tag the cancel button gives AndroidNetworking.cancel, so the two must stay in step.
        holder.itemView.findViewById<TextView>(R.id.txtAdminImageSizeToDownload).setOnClickListener {

            item.isDownloading = true
            holder.itemView.findViewById<ImageView>(R.id.imgCancelAdminImageDownloading).visibility = View.VISIBLE
            holder.itemView.findViewById<ProgressBar>(R.id.pbAdminImageDownload).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.txtAdminImageSizeToDownload).visibility = View.GONE
            DownloadFileHelper.getInstance().downloadFile(item.fileName!!.substringAfterLast('/'), item.fileName!!, context,
                object : DownloadFileHelper.DownloadFileListener{
                    // A failed transfer clears the flag and brings the size label back so the user
                    // can try again.
                    override fun onFileDownloadFailed(message: String) {
                        item.isDownloading = false
                        holder.itemView.findViewById<ImageView>(R.id.imgCancelAdminImageDownloading).visibility = View.GONE
                        holder.itemView.findViewById<TextView>(R.id.txtAdminImageSizeToDownload).visibility = View.VISIBLE
                        holder.itemView.findViewById<ProgressBar>(R.id.pbAdminImageDownload).visibility = View.GONE
                    }

                    // The flag is cleared before the identity check, so the model is right even
                    // when the row is gone. adapterPosition is -1 once the holder is detached, and
                    // getOrNull then returns null. If the holder has been recycled for another
                    // comment the check fails too. In both cases the views belong elsewhere and
                    // are left alone.
                    override fun onFileDownloaded(filePath: String, tag: String) {
                        item.isDownloading = false
                        if (list.getOrNull(holder.adapterPosition) !== item) return
                        holder.itemView.findViewById<ProgressBar>(R.id.pbAdminImageDownload).visibility = View.GONE
                        holder.itemView.findViewById<ImageView>(R.id.imgCancelAdminImageDownloading).visibility = View.GONE
                        // Replaces the blurred preview with the downloaded file, loaded without
                        // the blur transform.
                        GlideApp.with(context).load(filePath).into(holder.itemView.findViewById<ImageView>(R.id.imgAdminImageThumbnail))
                    }

                }, list[position].id.toString()
            )

        }

        // Cancels the request by its comment-id tag and restores the size label. It also deletes
        // any file at the local copy path, because the bind and click code treat an existing file
        // there as a finished download.
        holder.itemView.findViewById<ImageView>(R.id.imgCancelAdminImageDownloading)
            .setOnClickListener {

                AndroidNetworking.cancel(list[position].id.toString())

                holder.itemView.findViewById<TextView>(R.id.txtAdminImageSizeToDownload).visibility = View.VISIBLE
                holder.itemView.findViewById<ProgressBar>(R.id.pbAdminImageDownload).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.imgCancelAdminImageDownloading).visibility = View.GONE

                if (downloadFile.exists()) {
                    downloadFile.delete()
                }
            }


        // A tap opens MediaPlayerActivity only once a local copy exists; before that it does
        // nothing. Non-GIF images use a shared-element transition named locationPicture from the
        // thumbnail, which needs context to be an AppCompatActivity. GIFs start the activity
        // without the transition.
        holder.itemView.findViewById<ImageView>(R.id.imgAdminImageThumbnail).setOnClickListener {
            if (downloadFile.exists()) {
                if (!item.fileName!!.substringAfterLast(".").equals("gif")) {
                    val intent = Intent(context, MediaPlayerActivity::class.java)
                    intent.putExtra("image", item.fileName)
                    intent.putExtra("IS_LEARNING_OBJECT", false)
                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        context as AppCompatActivity,
                        holder.itemView.findViewById<ImageView>(R.id.imgAdminImageThumbnail) as View,
                        "locationPicture"
                    )
                    ContextCompat.startActivity(context, intent, options.toBundle())
                } else {
                    val intent = Intent(context, MediaPlayerActivity::class.java)
                    intent.putExtra("image", item.fileName)
                    intent.putExtra("IS_LEARNING_OBJECT", false)
                    context.startActivity(intent)
                }
            }
        }

    }

    /**
     * Binds an image comment from userId. Unlike the admin row, it can show a file already on the
     * device through localPath, and it shows the size label right away instead of waiting for the
     * preview.
     */
    private fun bindUserImageLayout(holder: CustomAdapter, position: Int) {
        val item = list[position]
        val fileName = "${AbaraApp.folder}${File.separator}${
            item.fileName?.substringAfterLast(
                '/'
            )
        }"
        val downloadFile = File(fileName)

        GlideApp.with(context).load(item.userDetails?.profilePic)
            .into(holder.itemView.findViewById<CircleImageView>(R.id.imgUserImage))

        // Sources are tried in order: localPath when that file exists, then the downloaded copy,
        // then the remote fileName, which must be non-null at that point.
        val imgUrl = if (item.localPath != null && File(item.localPath!!).exists()){
            item.localPath
        }

        else if (downloadFile.exists()) {
            downloadFile.absolutePath
        }
        else {
            item.fileName!!
        }

        // Any source containing http is treated as remote: the size label shows strFileSize and
        // the image loads blurred as a bitmap. Example: with no localPath and no local copy,
        // imgUrl is fileName, and if it holds http the blurred branch runs. A local path loads
        // unblurred through the Drawable listener, with the label hidden.
        if(imgUrl!!.contains("http")){
            holder.itemView.findViewById<TextView>(R.id.txtUserImageSizeToDownload).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.txtUserImageSizeToDownload).text = item.strFileSize
            GlideApp.with(context).asBitmap().load(imgUrl)
                .transform(BlurTransformation(25)).listener(setImageLayoutOfUserListener(holder)).into(
                    holder.itemView.findViewById<ImageView>(R.id.imgUserImageThumbnail))

        }

        else {
            holder.itemView.findViewById<TextView>(R.id.txtUserImageSizeToDownload).visibility = View.GONE
            GlideApp.with(context).load(imgUrl).listener(setImageLayoutOfUserDrawableListener(holder))
                .into(holder.itemView.findViewById<ImageView>(R.id.imgUserImageThumbnail))
        }

        // Same download flow as the admin image row: flag first, progress and cancel shown,
        // comment id as tag, and a success callback guarded by the identity check on the holder's
        // position.
        holder.itemView.findViewById<TextView>(R.id.txtUserImageSizeToDownload).setOnClickListener {

            item.isDownloading = true
            holder.itemView.findViewById<ImageView>(R.id.imgCancelUserImageDownloading).visibility = View.VISIBLE
            holder.itemView.findViewById<ProgressBar>(R.id.pbUserDownloadImage).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.txtUserImageSizeToDownload).visibility = View.GONE
            DownloadFileHelper.getInstance().downloadFile(item.fileName!!.substringAfterLast('/'), item.fileName!!, context,
                object : DownloadFileHelper.DownloadFileListener{
                    override fun onFileDownloadFailed(message: String) {
                        item.isDownloading = false
                        holder.itemView.findViewById<ImageView>(R.id.imgCancelUserImageDownloading).visibility = View.GONE
                        holder.itemView.findViewById<TextView>(R.id.txtUserImageSizeToDownload).visibility = View.VISIBLE
                        holder.itemView.findViewById<ProgressBar>(R.id.pbUserDownloadImage).visibility = View.GONE
                    }

                    override fun onFileDownloaded(filePath: String, tag: String) {
                        item.isDownloading = false
                        if (list.getOrNull(holder.adapterPosition) !== item) return
                        holder.itemView.findViewById<ProgressBar>(R.id.pbUserDownloadImage).visibility = View.GONE
                        holder.itemView.findViewById<ImageView>(R.id.imgCancelUserImageDownloading).visibility = View.GONE
                        GlideApp.with(context).load(filePath).into(holder.itemView.findViewById<ImageView>(R.id.imgUserImageThumbnail))
                    }

                }, list[position].id.toString()
            )

        }

        holder.itemView.findViewById<TextView>(R.id.txtLearnerName).text = String.format(
            context.getString(R.string.txt_by_txt_space_txt),
            item.userDetails?.lFname,
            item.userDetails?.lLname
        )
        holder.itemView.findViewById<TextView>(R.id.txtUserImageComment).text =
            HtmlCompat.fromHtml(item.description ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)

        holder.itemView.findViewById<TextView>(R.id.txtUserImageDate).text = item.createdAt

        holder.itemView.findViewById<TextView>(R.id.txtUserImageStatus).visibility = View.GONE
        if (!item.status.isNullOrEmpty()) {
            val txtStatus = holder.itemView.findViewById<TextView>(R.id.txtUserImageStatus)
            bindStatus(item, txtStatus)
        }

        // localPath is preferred over the downloaded copy. In the localPath branch, any exception,
        // such as a failed cast of context or a failed activity start, is caught and shown as a
        // toast. The downloaded-copy branch builds the intent once and adds the transition only
        // for non-GIF files.
        holder.itemView.findViewById<ImageView>(R.id.imgUserImageThumbnail)
            .setOnClickListener {
                if (item.localPath != null && File(item.localPath!!).exists()) {
                    try {
                        if (item.localPath!!.substringAfterLast(".") != "gif") {
                            val intent = Intent(context, MediaPlayerActivity::class.java)
                            intent.putExtra("image", item.localPath)
                            intent.putExtra("IS_LEARNING_OBJECT", false)
                            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                context as AppCompatActivity,
                                holder.itemView.findViewById<ImageView>(R.id.imgUserImageThumbnail) as View,
                                "locationPicture"
                            )
                            ContextCompat.startActivity(context, intent, options.toBundle())
                        } else {
                            val intent = Intent(context, MediaPlayerActivity::class.java)
                            intent.putExtra("image", item.localPath)
                            intent.putExtra("IS_LEARNING_OBJECT", false)
                            context.startActivity(intent)
                        }

                    } catch (e: Exception) {
                        Toast.makeText(
                            context,
                            "File does not exist in your device",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    } else {
                    if (downloadFile.exists()) {
                        val intent = Intent(context, MediaPlayerActivity::class.java)
                        intent.putExtra("image", downloadFile.absolutePath)
                        intent.putExtra("IS_LEARNING_OBJECT", false)
                        if (downloadFile.absolutePath.substringAfterLast(".") != "gif") {
                            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                context as AppCompatActivity,
                                holder.itemView.findViewById<ImageView>(R.id.imgUserImageThumbnail) as View,
                                "locationPicture"
                            )
                            ContextCompat.startActivity(context, intent, options.toBundle())
                        } else {
                            context.startActivity(intent)
                        }
                    }
                }
            }


        // Cancels by the comment-id tag, restores the size label and removes any file at the local
        // copy path so later exists() checks do not treat it as downloaded.
        holder.itemView.findViewById<ImageView>(R.id.imgCancelUserImageDownloading)
            .setOnClickListener {
                AndroidNetworking.cancel(list[position].id.toString())
                holder.itemView.findViewById<TextView>(R.id.txtUserImageSizeToDownload).visibility = View.VISIBLE
                holder.itemView.findViewById<ProgressBar>(R.id.pbUserDownloadImage).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.imgCancelUserImageDownloading).visibility = View.GONE

                if (downloadFile.exists()) {
                    downloadFile.delete()
                }
            }


    }


    /**
     * Writes a two-part status line. The first part is the open or closed label plus a trailing
     * space, colored green or red, with an unlock or lock icon at the start. The second is the by
     * label and the sender's first and last name in black. Any status that does not equal
     * labelMap["open"] gets the closed label, whatever its text. Example: a status equal to the
     * open label gives the open label, a space, then the by label and the name. userDetails must
     * be non-null or the !! throws.
     */
    private fun bindStatus(queryItem: AllComment, txtStatus: TextView) {
        queryItem.status?.apply {
            if (this.isNotEmpty()) {
                var statusText: SpannableString
                var drawable = 0
                // Made visible here because callers hide the view before calling, so only a
                // non-empty status brings it back.
                txtStatus.visibility = View.VISIBLE

                if (queryItem.status == labelMap["open"]) {
                    statusText = SpannableString("${labelMap["open"]} ")
                    statusText.setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                context,
                                R.color.textGreen
                            )
                        ),
                        0,
                        statusText.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    drawable = R.drawable.unlock_small
                } else {
                    statusText = SpannableString("${labelMap["closed"]} ")
                    statusText.setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                context,
                                R.color.textRed
                            )
                        ),
                        0,
                        statusText.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    drawable = R.drawable.lock_small
                }

                // Passing 0 for top, right and bottom clears those positions, so the lock or
                // unlock icon is the only compound drawable.
                txtStatus.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0)
                txtStatus.text = statusText
                val byTxt =
                    SpannableString("${labelMap["by"]} ${queryItem.userDetails!!.lFname} ${queryItem.userDetails!!.lLname}")
                byTxt.setSpan(
                    ForegroundColorSpan(Color.BLACK),
                    0,
                    byTxt.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                txtStatus.append(byTxt)
            }
        }
    }

    /**
     * Binds a video comment from another sender. It restores progress views from isDownloading,
     * then decides what to show by whether the local copy exists, and wires download, cancel and
     * play.
     */
    private fun bindAdminVideoLayout(holder: CustomAdapter, position: Int) {
        val item = list[position]
        GlideApp.with(context).load(item.userDetails?.profilePic)
            .into(holder.itemView.findViewById<CircleImageView>(R.id.imgAdminVideoProfile))
        holder.itemView.findViewById<TextView>(R.id.txtAdminVideoName).text = String.format(
            context.getString(R.string.txt_by_txt_space_txt),
            item.userDetails?.lFname,
            item.userDetails?.lLname
        )
        holder.itemView.findViewById<TextView>(R.id.txtAdminVideoComment).text =
            HtmlCompat.fromHtml(
                item.description!!.trim().toString(),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )

        holder.itemView.findViewById<TextView>(R.id.txtAdminVideoDate).text = item.createdAt

        if (item.isDownloading) {
            holder.itemView.findViewById<ImageView>(R.id.imgCancelAdminVideoDownloading).visibility = View.VISIBLE
            holder.itemView.findViewById<ProgressBar>(R.id.pbAdminVideoDownload).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.txtAdminVideoSizeToDownload).visibility = View.GONE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.imgCancelAdminVideoDownloading).visibility = View.GONE
            holder.itemView.findViewById<ProgressBar>(R.id.pbAdminVideoDownload).visibility = View.GONE
        }

        holder.itemView.findViewById<TextView>(R.id.txtAdminVideoStatus).visibility = View.GONE
        if (!item.status.isNullOrEmpty()) {
            val txtStatus = holder.itemView.findViewById<TextView>(R.id.txtAdminVideoStatus)
            bindStatus(item, txtStatus)
        }


        val fileName = "${AbaraApp.folder}${File.separator}${
            item.fileName?.substringAfterLast(
                '/'
            )
        }"
        val downloadFile = File(fileName)

        // Without a local copy, the play icon, cancel button and size label are hidden, and a
        // blurred, disk-cached preview of the remote fileName loads. Only
        // setVideoLayoutOfAdminListener reveals the size label, and only once that preview is
        // ready.
        if (!downloadFile.exists()) {
            holder.itemView.findViewById<ImageView>(R.id.imgPlayAdminVideoDownloading).visibility = View.GONE

            holder.itemView.findViewById<ImageView>(R.id.imgCancelAdminVideoDownloading).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.txtAdminVideoSizeToDownload).visibility = View.GONE
            val options: RequestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).transform(
                BlurTransformation(25)
            )

            GlideApp.with(context).load(item.fileName).apply(options).
            listener(setVideoLayoutOfAdminListener(holder,item))
                .into(holder.itemView.findViewById<ImageView>(R.id.imgAdminVideoThumbnail))
        }

        else {
            // With a local copy, the thumbnail comes from the file, and the play icon is the only
            // download control left visible.
            GlideApp.with(context).load(downloadFile.absolutePath)
                .into(holder.itemView.findViewById<ImageView>(R.id.imgAdminVideoThumbnail))
            holder.itemView.findViewById<ImageView>(R.id.imgPlayAdminVideoDownloading).visibility = View.VISIBLE

            holder.itemView.findViewById<TextView>(R.id.txtAdminVideoSizeToDownload).visibility = View.GONE
            holder.itemView.findViewById<ProgressBar>(R.id.pbAdminVideoDownload).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.imgCancelAdminVideoDownloading).visibility = View.GONE

        }

        // Same start sequence as the image rows: flag set first, progress and cancel shown, label
        // hidden, and the comment id passed as the tag that the cancel button uses.
        holder.itemView.findViewById<TextView>(R.id.txtAdminVideoSizeToDownload).setOnClickListener {
            item.isDownloading = true
            holder.itemView.findViewById<ImageView>(R.id.imgCancelAdminVideoDownloading).visibility = View.VISIBLE
            holder.itemView.findViewById<ProgressBar>(R.id.pbAdminVideoDownload).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.txtAdminVideoSizeToDownload).visibility = View.GONE
            DownloadFileHelper.getInstance().downloadFile(item.fileName!!.substringAfterLast('/'), item.fileName!!, context,
                object : DownloadFileHelper.DownloadFileListener{
                    override fun onFileDownloadFailed(message: String) {

                        item.isDownloading = false
                        holder.itemView.findViewById<ImageView>(R.id.imgCancelAdminVideoDownloading).visibility = View.GONE
                        holder.itemView.findViewById<TextView>(R.id.txtAdminVideoSizeToDownload).visibility = View.VISIBLE
                        holder.itemView.findViewById<ProgressBar>(R.id.pbAdminVideoDownload).visibility = View.GONE
                    }

                    // On success the play icon appears, which matters because the thumbnail tap
                    // below opens the player only when the file exists and the flag is cleared.
                    override fun onFileDownloaded(filePath: String, tag: String) {
                        item.isDownloading = false
                        if (list.getOrNull(holder.adapterPosition) !== item) return
                        holder.itemView.findViewById<ProgressBar>(R.id.pbAdminVideoDownload).visibility = View.GONE
                        holder.itemView.findViewById<ImageView>(R.id.imgCancelAdminVideoDownloading).visibility = View.GONE
                        holder.itemView.findViewById<ImageView>(R.id.imgPlayAdminVideoDownloading).visibility = View.VISIBLE

                        try {
                            GlideApp.with(context).load(filePath).into(holder.itemView.findViewById<ImageView>(R.id.imgAdminVideoThumbnail))
                        }catch (e : Exception){

                        }

                    }

                }, list[position].id.toString())
        }

        // Cancels by the comment-id tag, restores the label and deletes any file at the local copy
        // path, so the row goes back to its not-downloaded state on the next bind.
        holder.itemView.findViewById<ImageView>(R.id.imgCancelAdminVideoDownloading)
            .setOnClickListener {
                AndroidNetworking.cancel(list[position].id.toString())
                holder.itemView.findViewById<TextView>(R.id.txtAdminVideoSizeToDownload).visibility = View.VISIBLE
                holder.itemView.findViewById<ProgressBar>(R.id.pbAdminVideoDownload).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.imgCancelAdminVideoDownloading).visibility = View.GONE

                if (downloadFile.exists()) {
                    downloadFile.delete()
                }

            }

        holder.itemView.findViewById<ImageView>(R.id.imgAdminVideoThumbnail)
            .setOnClickListener {
                // Both conditions are needed: a file can already exist at the path while
                // isDownloading is still true, and in that case the tap does nothing.
                if (downloadFile.exists() && !item.isDownloading) {
                    val intent = Intent(context, MediaPlayerActivity::class.java)
                    intent.putExtra("video", item.fileName)
                    intent.putExtra("IS_LEARNING_OBJECT", false)
                    context.startActivity(intent)
                }
            }

    }

    /**
     * Binds a video comment from userId with the same source order as the user image row: an
     * existing localPath, then the downloaded copy, then the remote fileName.
     */
    private fun bindUserVideoLayout(holder: CustomAdapter, position: Int) {
        val item = list[position]
        val fileName =
            "${AbaraApp.folder}${File.separator}${item.fileName?.substringAfterLast('/')}"
        val downloadFile = File(fileName)
        GlideApp.with(context).load(item.userDetails?.profilePic)
            .into(holder.itemView.findViewById<CircleImageView>(R.id.imgUserVideoProfile))
        val videoUrl = if (item.localPath != null && File(item.localPath!!).exists()){
            item.localPath
        }

        else if (downloadFile.exists()) {
            downloadFile.absolutePath
        } else {
            item.fileName!!
        }

        // A source containing http gets the size label and a hidden play icon, and loads through
        // Glide's Drawable pipeline with blur; the user image row uses asBitmap instead, so each
        // row needs listeners of the matching type.
        if(videoUrl!!.contains("http")){
            holder.itemView.findViewById<TextView>(R.id.txtUserVideoSizeToDownload).text = item.strFileSize
            holder.itemView.findViewById<TextView>(R.id.txtUserVideoSizeToDownload).visibility = View.VISIBLE

            holder.itemView.findViewById<ImageView>(R.id.imgPlayUserVideoDownloading).visibility = View.GONE
            GlideApp.with(context).load(videoUrl).transform(
                BlurTransformation(25)
            ).listener(setVideoLayoutOfUserListener(holder)).into(holder.itemView.findViewById<ImageView>(R.id.imgUserVideoProfileVideoThumbnail))
        }

        else {
            holder.itemView.findViewById<TextView>(R.id.txtUserVideoSizeToDownload).visibility = View.GONE
            GlideApp.with(context).load(videoUrl).listener(setVideoLayoutOfUserDrawableListener(holder))
                .into(holder.itemView.findViewById<ImageView>(R.id.imgUserVideoProfileVideoThumbnail))
        }

        holder.itemView.findViewById<TextView>(R.id.txtLearnerVideoName).text = String.format(
            context.getString(R.string.txt_by_txt_space_txt),
            item.userDetails?.lFname,
            item.userDetails?.lLname
        )
        holder.itemView.findViewById<TextView>(R.id.txtUserVideoComment).text =
            HtmlCompat.fromHtml(item.description ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)

        holder.itemView.findViewById<TextView>(R.id.txtUserVideoDate).text = item.createdAt

        holder.itemView.findViewById<TextView>(R.id.txtUserVideoStatus).visibility = View.GONE
        if (!item.status.isNullOrEmpty()) {

            val txtStatus = holder.itemView.findViewById<TextView>(R.id.txtUserVideoStatus)
            bindStatus(item, txtStatus)
        }

        // Same start sequence as the other media rows, using the user video view ids and the
        // comment id as the tag.
        holder.itemView.findViewById<TextView>(R.id.txtUserVideoSizeToDownload)
            .setOnClickListener {

                item.isDownloading = true
                holder.itemView.findViewById<ImageView>(R.id.imgCancelUserVideoDownloading).visibility = View.VISIBLE
                holder.itemView.findViewById<ProgressBar>(R.id.pbUserDownloadVideo).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.txtUserVideoSizeToDownload).visibility = View.GONE
                DownloadFileHelper.getInstance().downloadFile(item.fileName!!.substringAfterLast('/'), item.fileName!!, context,
                    object : DownloadFileHelper.DownloadFileListener{
                        override fun onFileDownloadFailed(message: String) {
                            item.isDownloading = false
                            holder.itemView.findViewById<ImageView>(R.id.imgCancelUserVideoDownloading).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.txtUserVideoSizeToDownload).visibility = View.VISIBLE
                            holder.itemView.findViewById<ProgressBar>(R.id.pbUserDownloadVideo).visibility = View.GONE
                        }
                        // Guarded like the other success callbacks; when the row still shows this
                        // item, it swaps progress and cancel for the play icon and loads the
                        // thumbnail from the downloaded file.
                        override fun onFileDownloaded(filePath: String, tag: String) {
                            item.isDownloading = false
                            if (list.getOrNull(holder.adapterPosition) !== item) return
                            holder.itemView.findViewById<ProgressBar>(R.id.pbUserDownloadVideo).visibility = View.GONE
                            holder.itemView.findViewById<ImageView>(R.id.imgCancelUserVideoDownloading).visibility = View.GONE
                            holder.itemView.findViewById<ImageView>(R.id.imgPlayUserVideoDownloading).visibility = View.VISIBLE

                            try {
                                GlideApp.with(context).load(filePath).into(holder.itemView.findViewById<ImageView>(R.id.imgUserVideoProfileVideoThumbnail))
                            }catch (e : Exception){

                            }

                        }

                    }, list[position].id.toString())

            }

        // The play icon and the thumbnail run the same logic. localPath comes first, inside a try
        // that turns any failure into a toast; otherwise the downloaded copy plays if it exists.
        // With neither file present, a tap does nothing.
        holder.itemView.findViewById<ImageView>(R.id.imgPlayUserVideoDownloading)
            .setOnClickListener {

                if (item.localPath != null && File(item.localPath!!).exists()) {
                    try {
                        val intent = Intent(context, MediaPlayerActivity::class.java)
                        intent.putExtra("video", item.localPath)
                        intent.putExtra("IS_LEARNING_OBJECT", false)
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        Toast.makeText(
                            context,
                            "File does not exist in your device",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    if (downloadFile.exists()) {
                        val intent = Intent(context, MediaPlayerActivity::class.java)
                        intent.putExtra("video", downloadFile.absolutePath)
                        intent.putExtra("IS_LEARNING_OBJECT", false)
                        context.startActivity(intent)
                    }
                }


            }

        holder.itemView.findViewById<ImageView>(R.id.imgUserVideoProfileVideoThumbnail)
            .setOnClickListener {

                if (item.localPath != null && File(item.localPath!!).exists()) {
                    try {
                        val intent = Intent(context, MediaPlayerActivity::class.java)
                        intent.putExtra("video", item.localPath)
                        intent.putExtra("IS_LEARNING_OBJECT", false)
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        Toast.makeText(
                            context,
                            "File does not exist in your device",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    if (downloadFile.exists()) {
                        val intent = Intent(context, MediaPlayerActivity::class.java)
                        intent.putExtra("video", downloadFile.absolutePath)
                        intent.putExtra("IS_LEARNING_OBJECT", false)
                        context.startActivity(intent)
                    }
                }

            }

        // Cancels by the comment-id tag, restores the size label, hides progress and cancel, and
        // deletes any file at the local copy path.
        holder.itemView.findViewById<ImageView>(R.id.imgCancelUserVideoDownloading)
            .setOnClickListener {

                AndroidNetworking.cancel(list[position].id.toString())
                holder.itemView.findViewById<TextView>(R.id.txtUserVideoSizeToDownload).visibility = View.VISIBLE
                holder.itemView.findViewById<ProgressBar>(R.id.pbUserDownloadVideo).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.imgCancelUserVideoDownloading).visibility = View.GONE
                if (downloadFile.exists()) {
                    downloadFile.delete()
                }

            }
    }

    /**
     * Binds a generic attachment from another sender: a type icon, the bare file name, the status,
     * the description, the date and the download controls. Tapping the row opens the local copy.
     */
    private fun bindAdminFileLayout(holder: CustomAdapter, position: Int) {
        val item = list[position]
        val fileName =
            "${AbaraApp.folder}${File.separator}${item.fileName?.substringAfterLast('/')}"
        val downloadFile = File(fileName)

        GlideApp.with(context).load(item.userDetails?.profilePic)
            .into(holder.itemView.findViewById<CircleImageView>(R.id.imgAdminFileProfile))

        // The icon is chosen from the text after the last dot of fileName, or an empty string when
        // fileName is null. Example: a fileName ending in notes.pdf passes pdf.
        holder.itemView.findViewById<ImageView>(R.id.imgAdminFileType).
            setImageResource(getDrawableIconFromExtension(item.fileName?.substringAfterLast('.')?:""))

        holder.itemView.findViewById<TextView>(R.id.txtAdminFileUser).text = String.format(
            context.getString(R.string.txt_by_txt_space_txt),
            item.userDetails?.lFname,
            item.userDetails?.lLname
        )
        holder.itemView.findViewById<TextView>(R.id.txtAdminFileName).text =
            item.fileName?.substringAfterLast('/') ?: null

        holder.itemView.findViewById<TextView>(R.id.txtAdminFileStatus).visibility = View.GONE
        if (!item.status.isNullOrEmpty()) {

            val txtStatus = holder.itemView.findViewById<TextView>(R.id.txtAdminFileStatus)
            bindStatus(item, txtStatus)
        }

        holder.itemView.findViewById<TextView>(R.id.txtAdminFileComment).text =
            HtmlCompat.fromHtml(
                item.description ?: "",
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )

        // The name's end constraint is tied to whichever control sits beside it: the size label
        // while nothing is downloaded, and the progress bar while a download runs. Example: with
        // no local copy, the name's END is connected to the label's START.
        if (!downloadFile.exists()){
            holder.itemView.findViewById<TextView>(R.id.txtAdminFileSizeToDownload).text = item.strFileSize
            holder.itemView.findViewById<TextView>(R.id.txtAdminFileSizeToDownload).visibility = View.VISIBLE
            val set = ConstraintSet()
            set.clone(holder.itemView.findViewById<ConstraintLayout>(R.id.layoutAdminFile))
            set.connect(R.id.txtAdminFileName,
                ConstraintSet.END, R.id.txtAdminFileSizeToDownload, ConstraintSet.START,0)
            set.applyTo(holder.itemView.findViewById<ConstraintLayout>(R.id.layoutAdminFile))
        }

        else if(item.isDownloading){

            // Reached only when a local copy already exists; a running download then swaps the
            // size label for the progress bar and the cancel button.
            holder.itemView.findViewById<TextView>(R.id.txtAdminFileSizeToDownload).visibility = View.GONE

            holder.itemView.findViewById<ProgressBar>(R.id.pbAdminFileDownloading).visibility = View.VISIBLE

            holder.itemView.findViewById<ImageView>(R.id.imgCancelAdminFileDownloading).visibility = View.VISIBLE

        }

        holder.itemView.findViewById<TextView>(R.id.txtAdminFileDate).text = item.createdAt

        // Starts the download, moves the name's end constraint onto the progress bar and tags the
        // request with item.id. An empty name is passed when fileName is null, but the URL
        // argument still needs fileName to be non-null.
        holder.itemView.findViewById<TextView>(R.id.txtAdminFileSizeToDownload).
        setOnClickListener {

            item.isDownloading = true
            holder.itemView.findViewById<TextView>(R.id.txtAdminFileSizeToDownload).visibility = View.GONE

            holder.itemView.findViewById<ImageView>(R.id.imgCancelAdminFileDownloading).visibility = View.VISIBLE

            holder.itemView.findViewById<ProgressBar>(R.id.pbAdminFileDownloading).visibility = View.VISIBLE

            val set = ConstraintSet()
            set.clone(holder.itemView.findViewById<ConstraintLayout>(R.id.layoutAdminFile))
            set.connect(R.id.txtAdminFileName,
                ConstraintSet.END, R.id.pbAdminFileDownloading, ConstraintSet.START,0)
            set.applyTo(holder.itemView.findViewById<ConstraintLayout>(R.id.layoutAdminFile))

            DownloadFileHelper.getInstance().downloadFile(item.fileName?.substringAfterLast('/') ?: "", item.fileName!!, context,
                object : DownloadFileHelper.DownloadFileListener{
                    // On failure the flag is cleared, the size label returns, and the name's end
                    // constraint moves back to the label.
                    override fun onFileDownloadFailed(message: String) {
                        item.isDownloading = false
                        holder.itemView.findViewById<ImageView>(R.id.imgCancelAdminFileDownloading).visibility = View.GONE
                        holder.itemView.findViewById<TextView>(R.id.txtAdminFileSizeToDownload).visibility = View.VISIBLE
                        holder.itemView.findViewById<ProgressBar>(R.id.pbAdminFileDownloading).visibility = View.GONE
                        val setConstraint = ConstraintSet()
                        setConstraint.clone(holder.itemView.findViewById<ConstraintLayout>(R.id.layoutAdminFile))
                        setConstraint.connect(R.id.txtAdminFileName,
                            ConstraintSet.END, R.id.txtAdminFileSizeToDownload, ConstraintSet.START,0)
                        setConstraint.applyTo(holder.itemView.findViewById<ConstraintLayout>(R.id.layoutAdminFile))

                    }

                    override fun onFileDownloaded(filePath: String, tag: String) {
                        item.isDownloading = false
                        if (list.getOrNull(holder.adapterPosition) !== item) return
                        holder.itemView.findViewById<ImageView>(R.id.imgCancelAdminFileDownloading).visibility = View.GONE
                        holder.itemView.findViewById<ProgressBar>(R.id.pbAdminFileDownloading).visibility = View.GONE
                    }

                }, item.id.toString()
            )

        }

        holder.itemView.findViewById<ImageView>(R.id.imgCancelAdminFileDownloading).
        setOnClickListener{
            // Acts only when a file already exists at the local copy path. In that case it cancels
            // the tagged request, restores the label and deletes that file; otherwise the tap is
            // ignored.
            if (File(downloadFile.absolutePath).exists()) {

                AndroidNetworking.cancel(list[position].id.toString())
                holder.itemView.findViewById<TextView>(R.id.txtAdminFileSizeToDownload).visibility = View.VISIBLE

                holder.itemView.findViewById<ProgressBar>(R.id.pbAdminFileDownloading).visibility = View.GONE

                holder.itemView.findViewById<ImageView>(R.id.imgCancelAdminFileDownloading).visibility = View.GONE

                if (downloadFile.exists()) {
                    downloadFile.delete()
                }
            }
        }

       holder.itemView.findViewById<ConstraintLayout>(R.id.layoutAdminFile)
           .setOnClickListener {
               // Opens the local copy with the MIME type derived from fileName, or an empty type
               // when none is derived, and only while no download is running.
               if (downloadFile.exists() && !item.isDownloading) {
                   openFile(
                       context,
                       getMimeTypeFromUrl(item.fileName!!) ?: "",
                       downloadFile.absolutePath
                   )

               }
           }

    }

    /**
     * Binds an attachment from userId. A file counts as present if either the downloaded copy or
     * the localPath file exists. The start, cancel and open actions are delegated to helper
     * methods that receive this adapter.
     */
    private fun bindUserFileLayout(holder: CustomAdapter, position: Int) {
        val item = list[position]
        GlideApp.with(context).load(item.userDetails?.profilePic)
            .into(holder.itemView.findViewById<CircleImageView>(R.id.imgUserFileProfile))

        holder.itemView.findViewById<ImageView>(R.id.imgUserFileType).
        setImageResource(getDrawableIconFromExtension(item.fileName?.substringAfterLast('.')?:""))

        holder.itemView.findViewById<TextView>(R.id.txtLearnerName).text = String.format(
            context.getString(R.string.txt_by_txt_space_txt),
            item.userDetails?.lFname,
            item.userDetails?.lLname
        )
        holder.itemView.findViewById<TextView>(R.id.txtUserFileName).text = item.fileName?.substringAfterLast('/')

        holder.itemView.findViewById<TextView>(R.id.txtUserFileComment).text =
            HtmlCompat.fromHtml(item.description ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)

        holder.itemView.findViewById<TextView>(R.id.txtUserFileDate).text = item.createdAt

        holder.itemView.findViewById<TextView>(R.id.txtUserFileStatus).visibility = View.GONE
        if (!item.status.isNullOrEmpty()) {

            val txtStatus = holder.itemView.findViewById<TextView>(R.id.txtUserFileStatus)
            bindStatus(item, txtStatus)
        }

        val fileName = "${AbaraApp.folder}${File.separator}${
            item.fileName?.substringAfterLast(
                '/'
            )
        }"
        val downloadFile = File(fileName)

        val localFile = File(item.localPath?:"")


        // With no file on the device, the size label shows strFileSize and the name's end is tied
        // to the label; otherwise the label is hidden.
        if (!downloadFile.exists() && !localFile.exists()){
            holder.itemView.findViewById<TextView>(R.id.txtUserFileSizeToDownload).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.txtUserFileSizeToDownload).text = item.strFileSize
            val set = ConstraintSet()
            set.clone(holder.itemView.findViewById<ConstraintLayout>(R.id.userFileLayout))
            set.connect(R.id.txtUserFileName,
                ConstraintSet.END, R.id.txtUserFileSizeToDownload, ConstraintSet.START,0)
            set.applyTo(holder.itemView.findViewById<ConstraintLayout>(R.id.userFileLayout))
        }

        else {
            holder.itemView.findViewById<TextView>(R.id.txtUserFileSizeToDownload).
            visibility = View.GONE
        }

        holder.itemView.findViewById<TextView>(R.id.txtUserFileSizeToDownload).
        setOnClickListener {
            // Inside these lambdas, this is the enclosing QueriesChatAdapter, passed so the
            // helpers can reach context and list.
            startUserFileDownload(item, holder, this, it)
        }

        holder.itemView.findViewById<ImageView>(R.id.imgCancelUserFileDownloading).
        setOnClickListener {
            cancelUserFileDownload(downloadFile, this, position, holder, it)
        }

        holder.itemView.findViewById<ConstraintLayout>(R.id.userFileLayout)
            .setOnClickListener {
                onUserFileClick(item, this, downloadFile, it)
            }
    }

    /**
     * Marks the item, swaps the label for cancel and progress, ties the name's end to the progress
     * bar and starts the transfer tagged with item.id. On failure the label and its constraint
     * return. On success both controls are gone, so the name is tied to the parent layout's end
     * instead.
     */
    private fun startUserFileDownload(item: AllComment, holder: CustomAdapter, adapter: QueriesChatAdapter, it: View?) {
        item.isDownloading = true
        holder.itemView.findViewById<TextView>(R.id.txtUserFileSizeToDownload).visibility = View.GONE

        holder.itemView.findViewById<ImageView>(R.id.imgCancelUserFileDownloading).
        visibility = View.VISIBLE

        holder.itemView.findViewById<ProgressBar>(R.id.pbUserFileDownloading).
        visibility = View.VISIBLE

        val setConstraint = ConstraintSet()
        setConstraint.clone(holder.itemView.findViewById<ConstraintLayout>(R.id.userFileLayout))
        setConstraint.connect(R.id.txtUserFileName,
            ConstraintSet.END, R.id.pbUserFileDownloading, ConstraintSet.START,0)
        setConstraint.applyTo(holder.itemView.findViewById<ConstraintLayout>(R.id.userFileLayout))

        DownloadFileHelper.getInstance().downloadFile(item.fileName?.substringAfterLast('/') ?: "", item.fileName!!, adapter.context,
            object : DownloadFileHelper.DownloadFileListener{
                override fun onFileDownloadFailed(message: String) {
                    item.isDownloading = false
                    holder.itemView.findViewById<ImageView>(R.id.imgCancelUserFileDownloading).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.txtUserFileSizeToDownload).visibility = View.VISIBLE
                    holder.itemView.findViewById<ProgressBar>(R.id.pbUserFileDownloading).visibility = View.GONE
                    val setConstraint = ConstraintSet()
                    setConstraint.clone(holder.itemView.findViewById<ConstraintLayout>(R.id.userFileLayout))
                    setConstraint.connect(R.id.txtUserFileName,
                        ConstraintSet.END, R.id.txtUserFileSizeToDownload, ConstraintSet.START,0)
                    setConstraint.applyTo(holder.itemView.findViewById<ConstraintLayout>(R.id.userFileLayout))
                }

                override fun onFileDownloaded(filePath: String, tag: String) {
                    item.isDownloading = false
                    // Same identity guard as the other success callbacks, so a recycled row's
                    // layout is not rewired for a different comment.
                    if (list.getOrNull(holder.adapterPosition) !== item) return
                    holder.itemView.findViewById<ImageView>(R.id.imgCancelUserFileDownloading).
                    visibility = View.GONE

                    holder.itemView.findViewById<ProgressBar>(R.id.pbUserFileDownloading).
                    visibility = View.GONE

                    val setConstraint = ConstraintSet()
                    setConstraint.clone(holder.itemView.findViewById<ConstraintLayout>(R.id.userFileLayout))
                    setConstraint.connect(R.id.txtUserFileName,
                        ConstraintSet.END, R.id.userFileLayout, ConstraintSet.END,0)
                    setConstraint.applyTo(holder.itemView.findViewById<ConstraintLayout>(R.id.userFileLayout))
                }

            }, item.id.toString()
        )
    }

    /**
     * Cancels the request tagged with the id of the comment at the bound position, restores the
     * size label, hides progress and cancel, and deletes any file at the local copy path.
     */
    private fun cancelUserFileDownload(downloadFile: File, adapter: QueriesChatAdapter, position: Int, holder: CustomAdapter, it: View) {
        AndroidNetworking.cancel(adapter.list[position].id.toString())
        holder.itemView.findViewById<TextView>(R.id.txtUserFileSizeToDownload).visibility = View.VISIBLE

        holder.itemView.findViewById<ProgressBar>(R.id.pbUserFileDownloading).visibility = View.GONE

        holder.itemView.findViewById<ImageView>(R.id.imgCancelUserFileDownloading).visibility = View.GONE

        if (downloadFile.exists()) {
            downloadFile.delete()
        }
    }

    /**
     * localPath is preferred. Audio MIME types open AudioPlayerDialog, and anything else goes to
     * openFile. Any exception in that branch, including a null MIME type reaching the !!, becomes
     * a toast. Otherwise the downloaded copy opens only when it exists and no download is running.
     */
    private fun onUserFileClick(item: AllComment, adapter: QueriesChatAdapter, downloadFile: File, it: View) {
        if (item.localPath != null && File(item.localPath!!).exists()) {
            try {
                val mimeType = getMimeTypeFromUrl(item.fileName ?: "")!!
                if (mimeType.contains("audio")) {
                    AudioPlayerDialog(adapter.context, item.localPath!!, "Audio File").show()
                } else {
                    openFile(adapter.context, mimeType, item.localPath!!)
                }
            } catch (e: Exception) {
                Toast.makeText(adapter.context, "File does not exist in your device", Toast.LENGTH_SHORT).show()
            }
        }
        else {
            if (downloadFile.exists() && !item.isDownloading) {

                openFile(
                    adapter.context,
                    getMimeTypeFromUrl(item.fileName ?: "")!!,
                    downloadFile.absolutePath
                )
            }
        }
    }

    // Shows the download size once the blurred preview of an admin image is ready.
    private fun setImageLayoutOfAdminListener(holder: CustomAdapter, item: AllComment): RequestListener<Bitmap> {
        // Returning false keeps Glide's own failure handling. A failed preview also hides the
        // progress bar and shows the download label.
        return object : RequestListener<Bitmap> {
            /**
             * Both callbacks skip the UI while a download runs, so the size label is not put back
             * on top of the progress and cancel views.
             */
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>,
                isFirstResource: Boolean
            ): Boolean {
                if (!item.isDownloading) {
                    holder.itemView.findViewById<ProgressBar>(R.id.pbAdminImageDownload).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.txtAdminImageSizeToDownload).text = item.strFileSize
                    holder.itemView.findViewById<TextView>(R.id.txtAdminImageSizeToDownload).visibility = View.VISIBLE
                }
                return false
            }

            override fun onResourceReady(
                resource: Bitmap,
                model: Any,
                target: Target<Bitmap>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                if (!item.isDownloading) {
                    holder.itemView.findViewById<TextView>(R.id.txtAdminImageSizeToDownload).text = item.strFileSize
                    holder.itemView.findViewById<TextView>(R.id.txtAdminImageSizeToDownload).visibility = View.VISIBLE
                }
                return false
            }
        }
    }

    /**
     * Hides the user image progress bar on either outcome of the blurred remote preview. Returning
     * false lets Glide place the bitmap or the error into the view itself.
     */
    private fun setImageLayoutOfUserListener(holder: CustomAdapter): RequestListener<Bitmap> {
        return object : RequestListener<Bitmap> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>,
                isFirstResource: Boolean
            ): Boolean {
                holder.itemView.findViewById<ProgressBar>(R.id.pbUserDownloadImage).visibility = View.GONE
                return false
            }

            override fun onResourceReady(
                resource: Bitmap,
                model: Any,
                target: Target<Bitmap>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                holder.itemView.findViewById<ProgressBar>(R.id.pbUserDownloadImage).visibility = View.GONE
                return false
            }
        }
    }

    /**
     * Counterpart of setImageLayoutOfUserListener for local sources. Those are loaded without
     * asBitmap, so the listener must take Drawable to match the request type.
     */
    private fun setImageLayoutOfUserDrawableListener(holder: CustomAdapter): RequestListener<Drawable> {
        return object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                holder.itemView.findViewById<ProgressBar>(R.id.pbUserDownloadImage).visibility = View.GONE
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                holder.itemView.findViewById<ProgressBar>(R.id.pbUserDownloadImage).visibility = View.GONE
                return false
            }
        }
    }

    // Shows the download size once the blurred preview of an admin video is ready.
    private fun setVideoLayoutOfAdminListener(holder: CustomAdapter, item: AllComment): RequestListener<Drawable> {
        return object : RequestListener<Drawable> {
            /**
             * On failure nothing changes, so the size label keeps the visibility the bind gave it,
             * which is hidden when no local copy exists.
             */
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                // Skipped while downloading, so the label does not reappear over the progress
                // views.
                if (!item.isDownloading) {
                    holder.itemView.findViewById<TextView>(R.id.txtAdminVideoSizeToDownload).text = item.strFileSize
                    holder.itemView.findViewById<TextView>(R.id.txtAdminVideoSizeToDownload).visibility = View.VISIBLE
                }
                return false
            }
        }
    }

    /**
     * Hides the user video progress bar on either outcome of the blurred remote preview. Returning
     * false leaves drawing the result or error to Glide.
     */
    private fun setVideoLayoutOfUserListener(holder: CustomAdapter): RequestListener<Drawable> {
        return object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                holder.itemView.findViewById<ProgressBar>(R.id.pbUserDownloadVideo).visibility = View.GONE
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                holder.itemView.findViewById<ProgressBar>(R.id.pbUserDownloadVideo).visibility = View.GONE
                return false
            }
        }
    }

    /**
     * Same behavior as setVideoLayoutOfUserListener, attached to the unblurred load of a local
     * source. Both are Drawable listeners because neither user video request uses asBitmap.
     */
    private fun setVideoLayoutOfUserDrawableListener(holder: CustomAdapter): RequestListener<Drawable> {
        return object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                holder.itemView.findViewById<ProgressBar>(R.id.pbUserDownloadVideo).visibility = View.GONE
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                holder.itemView.findViewById<ProgressBar>(R.id.pbUserDownloadVideo).visibility = View.GONE
                return false
            }
        }
    }
}
