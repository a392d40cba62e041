/*
 * Binds knowledge-repository entries to RecyclerView rows, using either a card layout or a list
 * layout chosen by the listType constructor value. onCreateViewHolder inflates the row and
 * captures the parent's context, which the Glide thumbnail loads need later. onBindViewHolder
 * fills the title and the bolded keywords, then sends rows whose fileOrFolder is "file" to a file
 * binder and every other row to a folder binder. It then sets a thumbnail and a status icon, the
 * icon driven by the response passed to setKnowledgeRepoResponse. Taps go out through
 * KnowledgeRepositoryAdapterListener, and updateList swaps the data through a DiffUtil pass.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter
import com.prilatec.learninghub.R
import com.prilatec.learninghub.components.RoundRectCornerImageView
import com.prilatec.learninghub.knowledge_repository.repositories.KnowledgeRepoUtilCallback
import com.prilatec.learninghub.models.knowledgerepomodels.KnowledgeRepoModel
import com.prilatec.learninghub.models.knowledgerepomodels.KnowledgeRepoResponse
import com.prilatec.learninghub.utils.GlideApp

/**
 * listType is fixed at construction and every position derives its view type from it, so all rows
 * share one layout; knowledgeRepoList is replaced only by updateList.
 */
class KnowledgeRepositoryAdapter(
    private var mContext: Context, private var knowledgeRepoList: List<KnowledgeRepoModel>,
    private var knowledgeRepositoryAdapterListener: KnowledgeRepositoryAdapterListener, private var listType: Int
) :
    RecyclerSwipeAdapter<KnowledgeRepositoryAdapter.KnowledgeRepoViewHolder>() {
    /**
     * Backing value for LIST_TYPE; onCreateViewHolder overwrites it with listType each time a row
     * is created.
     */
    private var selectedListType: Int = 0
    /**
     * Set in onCreateViewHolder from the parent view, so it is ready before any bind; the Glide
     * calls and ContextCompat lookups in the bind methods depend on that order.
     */
    private lateinit var context: Context
    /**
     * Stays uninitialized until setKnowledgeRepoResponse runs; reads before then throw
     * UninitializedPropertyAccessException, which the try blocks in onBindViewHolder catch.
     */
    private lateinit var knowledgeRepoJson: KnowledgeRepoResponse

    /**
     * View-type codes: 2 selects the card layout and ids, 1 the list layout and List-prefixed ids.
     */
    private val cardViewType: Int = 2
    private val listViewType: Int = 1

    private var thumbIds = arrayOf(
        R.drawable.ic_ppt_file, R.drawable.ic_excel_file, R.drawable.ic_image, R.drawable.ic_word_file,
        R.drawable.ic_pdf, R.drawable.ic_video_file, R.drawable.ic_audio_file, R.drawable.ic_zip_file
    )

    /**
     * Reads and writes selectedListType; a value set here lasts only until the next
     * onCreateViewHolder, which resets it to listType.
     */
    var LIST_TYPE: Int
        get() = selectedListType
        set(value) {
            selectedListType = value
        }

    /**
     * Exposes the card view-type code (2) so callers and onBindViewHolder compare against the same
     * constant.
     */
    fun getCARD_VIEW(): Int {
        return cardViewType
    }

    fun getLIST_VIEW(): Int {
        return listViewType
    }

    /**
     * The same drawable serves as placeholder while a thumbnail loads and as fallback when the
     * load fails.
     */
    private var requestOptions = RequestOptions()
        .error(R.drawable.ic_knowledge_document)
        .placeholder(R.drawable.ic_knowledge_document)


    /**
     * The details icon calls onKnowledgeRepoDetailsClicked, a tap on a file row calls
     * onKnowledgeRepoLearningObjectClick, and a tap on a folder row calls
     * onKnowledgeRepoFolderClick, each receiving the bound model.
     */
    interface KnowledgeRepositoryAdapterListener {
        fun onKnowledgeRepoDetailsClicked(knowledgeRepoModel: KnowledgeRepoModel)
        fun onKnowledgeRepoLearningObjectClick(knowledgeRepoModel: KnowledgeRepoModel)
        fun onKnowledgeRepoFolderClick(knowledgeRepoModel: KnowledgeRepoModel)
    }

    /**
     * Holds only the row view; every bind looks up the child views by id through findViewById.
     */
    class KnowledgeRepoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    /**
     * listType 1 gives list rows; any other value, 2 or 0 alike, gives the card view type.
     */
    override fun getItemViewType(position: Int): Int {
        return if (listType == listViewType) {
            listViewType
        } else {
            cardViewType
        }
    }

    override fun onBindViewHolder(holder: KnowledgeRepoViewHolder, position: Int) {
        val model: KnowledgeRepoModel = knowledgeRepoList[position]

        // Marks the holder as not recyclable, so RecyclerView does not reuse this row view for
        // other positions.
        holder.setIsRecyclable(false)
        // The card branch uses ids from the card layout; the else branch repeats the same steps
        // with the List-prefixed ids of the list layout.
        if (holder.itemViewType == getCARD_VIEW()) {
            holder.itemView.findViewById<TextView>(R.id.txtTitle).text = model.name
            val stringHtml = HtmlCompat.fromHtml("<b>Keywords</b>\n", HtmlCompat.FROM_HTML_MODE_LEGACY)
            // Bolds span 0 to 8, which is exactly the 8-character prefix "keywords"; for keywords
            // "math, algebra" the text is "keywords\nmath, algebra" with characters 0 through 7
            // bold. Changing the prefix needs the span end changed too.
            val keywordsText = SpannableStringBuilder("keywords" + '\n' + model.keywords)
            keywordsText.setSpan(
                StyleSpan(Typeface.BOLD), 0, 8,  // end (exclusive)
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            holder.itemView.findViewById<TextView>(R.id.txtKeywords).text = keywordsText

            // The comparison is exact and case-sensitive, so "File" or a null value takes the
            // folder path.
            if (knowledgeRepoList[position].fileOrFolder == "file") {
                bindFileItem(holder, model)
            } else {
                bindFolderItem(holder, model)
            }
            // The details icon forwards the model to onKnowledgeRepoDetailsClicked, whether the
            // row is a file or a folder.
            holder.itemView.findViewById<ImageView>(R.id.imgKRDetail).setOnClickListener {
                notifyDetailsClicked(this, model, it)
            }
            // Without a thumbnail link, files of the three video types get the video drawable and
            // every other file or folder gets the document drawable. Folder rows still receive
            // this image even though bindFolderItem has hidden imgKnowledgeRepo.
            if (model.thumbnailLink.isNullOrEmpty()) {
                if (knowledgeRepoList[position].fileOrFolder == "file") {
                    if (knowledgeRepoList[position].fileTypes == "VIDEO_FILE" || knowledgeRepoList[position].fileTypes == "VIDEO_URL" ||
                        knowledgeRepoList[position].fileTypes == "EMBED_VIDEO") {
                        holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgKnowledgeRepo).setImageResource(
                            R.drawable.ic_knowledge_video
                        )
                    } else {
                        holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgKnowledgeRepo).setImageResource(
                            R.drawable.ic_knowledge_document
                        )
                    }
                } else {
                    holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgKnowledgeRepo).setImageResource(
                        R.drawable.ic_knowledge_document
                    )
                }
            } else {
                // Uses the context captured in onCreateViewHolder; requestOptions adds the
                // placeholder and error drawable.
                GlideApp.with(context)
                    .applyDefaultRequestOptions(requestOptions)
                    .load(model.thumbnailLink)
                    .into(holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgKnowledgeRepo))
            }

            // Runs after bindFileItem or bindFolderItem, so the visibility and drawable set here
            // replace any status icon the folder binder chose. Any exception, including reading
            // the unset knowledgeRepoJson, hides the icon.
            try {
                if (knowledgeRepoJson.isAccessLearningObjectsList.isNotEmpty()) {
                    // The check mark shows only when the model's id is in the access list; an
                    // empty list or an absent id hides the icon.
                    if (knowledgeRepoJson.isAccessLearningObjectsList.contains(model.id)) {
                        holder.itemView.findViewById<ImageView>(R.id.imgKRStatus).setImageDrawable(
                            ContextCompat.getDrawable(
                                context, R.drawable.ic_kr_check_circle
                            )
                        )
                        holder.itemView.findViewById<ImageView>(R.id.imgKRStatus).visibility = View.VISIBLE
                    } else {
                        holder.itemView.findViewById<ImageView>(R.id.imgKRStatus).visibility = View.GONE
                    }
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.imgKRStatus).visibility = View.GONE
                }
            }catch (e:Exception){
                holder.itemView.findViewById<ImageView>(R.id.imgKRStatus).visibility = View.GONE
            }
        } else {
            // List-layout twin of the card branch; keep both branches in step when changing
            // either.
            holder.itemView.findViewById<TextView>(R.id.txtListTitle).text = model.name
            val stringHtml = HtmlCompat.fromHtml("<b>Keywords</b>\n", HtmlCompat.FROM_HTML_MODE_LEGACY)
            val keywordsText = SpannableStringBuilder("keywords" + '\n' + model.keywords)
            keywordsText.setSpan(
                StyleSpan(Typeface.BOLD), 0, 8,  // end (exclusive)
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            holder.itemView.findViewById<TextView>(R.id.txtListKeywords).text = keywordsText
            if (knowledgeRepoList[position].fileOrFolder == "file") {
                bindFileListItem(holder, model)
            } else {
                bindFolderListItem(holder, model)
            }
            holder.itemView.findViewById<ImageView>(R.id.imgListKRDetail).setOnClickListener {
                notifyListDetailsClicked(this, model, it)
            }


            // Same thumbnail rule as the card branch, applied to imgListKnowledgeRepo.
            if (model.thumbnailLink.isNullOrEmpty()) {
                if (knowledgeRepoList[position].fileOrFolder == "file") {
                    if (knowledgeRepoList[position].fileTypes == "VIDEO_FILE" || knowledgeRepoList[position].fileTypes == "VIDEO_URL" ||
                        knowledgeRepoList[position].fileTypes == "EMBED_VIDEO") {
                        holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgListKnowledgeRepo).setImageResource(
                            R.drawable.ic_knowledge_video
                        )
                    } else {
                        holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgListKnowledgeRepo).setImageResource(
                            R.drawable.ic_knowledge_document
                        )
                    }
                } else {
                    holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgListKnowledgeRepo).setImageResource(
                        R.drawable.ic_knowledge_document
                    )
                }
            } else {
                GlideApp.with(context)
                    .applyDefaultRequestOptions(requestOptions)
                    .load(model.thumbnailLink)
                    .into(holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgListKnowledgeRepo))
            }
            // As in the card branch, this block runs after the folder binder and decides the final
            // state of imgListKRStatus.
            try {
                if (knowledgeRepoJson.isAccessLearningObjectsList.isNotEmpty()) {
                    if (knowledgeRepoJson.isAccessLearningObjectsList.contains(model.id)) {
                        holder.itemView.findViewById<ImageView>(R.id.imgListKRStatus).setImageDrawable(
                            ContextCompat.getDrawable(
                                context, R.drawable.ic_kr_check_circle
                            )
                        )
                        holder.itemView.findViewById<ImageView>(R.id.imgListKRStatus).visibility = View.VISIBLE
                    } else {
                        holder.itemView.findViewById<ImageView>(R.id.imgListKRStatus).visibility = View.GONE
                    }
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.imgListKRStatus).visibility = View.GONE
                }
            }catch (e:Exception){
                holder.itemView.findViewById<ImageView>(R.id.imgListKRStatus).visibility = View.GONE
            }
        }
    }

    /**
     * Forwards the model to the listener held by the given adapter; the view argument is not read.
     */
    private fun notifyDetailsClicked(
        knowledgeRepoAdapter: KnowledgeRepositoryAdapter,
        knowledgeRepoModel: KnowledgeRepoModel,
        view: View?
    ) {
        knowledgeRepoAdapter.knowledgeRepositoryAdapterListener.onKnowledgeRepoDetailsClicked(knowledgeRepoModel)
    }

    private fun notifyListDetailsClicked(
        knowledgeRepoAdapter: KnowledgeRepositoryAdapter,
        knowledgeRepoModel: KnowledgeRepoModel,
        view: View?
    ) {
        knowledgeRepoAdapter.knowledgeRepositoryAdapterListener.onKnowledgeRepoDetailsClicked(knowledgeRepoModel)
    }

    /**
     * Shows the file image and type badge and hides the folder image and folder layout, then
     * points a row tap at the learning-object callback.
     */
    private fun bindFileItem(holder: KnowledgeRepoViewHolder, knowledgeModel: KnowledgeRepoModel) {
        holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgKnowledgeRepoFolder).visibility = View.GONE
        holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgKnowledgeRepo).visibility = View.VISIBLE
        holder.itemView.setOnClickListener {
            notifyLearningObjectClicked(this, knowledgeModel, it)
        }
        holder.itemView.findViewById<ImageView>(R.id.imgDocType).visibility = View.VISIBLE
        holder.itemView.findViewById<ConstraintLayout>(R.id.folderLayout).visibility = View.GONE
        // The three video types share one badge; any other type, such as "URL", returns early and
        // leaves imgDocType visible with whatever image it already holds.
        when (knowledgeModel.fileTypes) {
            "PDF" -> {
                holder.itemView.findViewById<ImageView>(R.id.imgDocType).setImageResource(R.drawable.ic_pdf)
            }

            "AUDIO" -> {
                holder.itemView.findViewById<ImageView>(R.id.imgDocType).setImageResource(R.drawable.ic_audio)
            }

            "VIDEO_FILE" -> {
                holder.itemView.findViewById<ImageView>(R.id.imgDocType).setImageResource(R.drawable.ic_kr_video)
            }
            "VIDEO_URL" -> {
                holder.itemView.findViewById<ImageView>(R.id.imgDocType).setImageResource(R.drawable.ic_kr_video)
            }
            "EMBED_VIDEO" -> {
                holder.itemView.findViewById<ImageView>(R.id.imgDocType).setImageResource(R.drawable.ic_kr_video)
            }


            "PPT" -> {
                holder.itemView.findViewById<ImageView>(R.id.imgDocType).setImageResource(R.drawable.ic_ppt)
            }

            "ZIP" -> {
                holder.itemView.findViewById<ImageView>(R.id.imgDocType).setImageResource(R.drawable.ic_zip_file)
            }

            "EXCEL" -> {
                holder.itemView.findViewById<ImageView>(R.id.imgDocType).setImageResource(R.drawable.ic_excel)
            }

            "IMAGE" -> {
                holder.itemView.findViewById<ImageView>(R.id.imgDocType).setImageResource(R.drawable.ic_image)
            }

            "DOCUMENT" -> {
                holder.itemView.findViewById<ImageView>(R.id.imgDocType).setImageResource(R.drawable.ic_word)
            }

            else -> return
        }
    }

    /**
     * Forwards a file-row tap to onKnowledgeRepoLearningObjectClick on the adapter's listener.
     */
    private fun notifyLearningObjectClicked(
        knowledgeRepoAdapter: KnowledgeRepositoryAdapter,
        knowledgeRepoModel: KnowledgeRepoModel,
        view: View?
    ) {
        knowledgeRepoAdapter.knowledgeRepositoryAdapterListener.onKnowledgeRepoLearningObjectClick(knowledgeRepoModel)
    }

    /**
     * Shows the folder image and folder layout and hides the file image and type badge, then sets
     * the status icon and up to four file-type icons taken from the comma-separated fileTypes.
     */
    private fun bindFolderItem(holder: KnowledgeRepoViewHolder, knowledgeModel: KnowledgeRepoModel) {
        // setPadding takes pixels: 48 on each side insets the default drawable when there is no
        // thumbnail, and 0 lets a loaded thumbnail fill the view.
        if (knowledgeModel.thumbnailLink.isNullOrEmpty()) {
            holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgKnowledgeRepoFolder)
                .setPadding(48, 48, 48, 48)
        } else {
            holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgKnowledgeRepoFolder)
                .setPadding(0, 0, 0, 0)
            GlideApp.with(context)
                .applyDefaultRequestOptions(requestOptions)
                .load(knowledgeModel.thumbnailLink)
                .into(holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgKnowledgeRepoFolder))
        }
        holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgKnowledgeRepoFolder).visibility = View.VISIBLE
        holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgKnowledgeRepo).visibility = View.GONE
        holder.itemView.findViewById<ConstraintLayout>(R.id.folderLayout).visibility = View.VISIBLE
        holder.itemView.findViewById<ImageView>(R.id.imgDocType).visibility = View.GONE
        // status icon chosen by the folder's progress code
        when (knowledgeModel.status) {
            -1, 0 -> {
                // Codes -1 and 0 hide the icon; codes 1 to 6 set a drawable without touching
                // visibility, and any other code leaves the icon unchanged.
                holder.itemView.findViewById<ImageView>(R.id.imgKRStatus).visibility = View.GONE
            }
            1 -> {
                holder.itemView.findViewById<ImageView>(R.id.imgKRStatus)
                    .setImageResource(R.drawable.assest_inprogress_ic)
            }
            // Codes 2 and 3 both map to the check mark.
            2, 3 -> {
                holder.itemView.findViewById<ImageView>(R.id.imgKRStatus)
                    .setImageResource(R.drawable.ic_kr_check_circle)
            }
            4 -> {
                holder.itemView.findViewById<ImageView>(R.id.imgKRStatus).setImageResource(R.drawable.fail_ic)
            }
            5 -> {
                holder.itemView.findViewById<ImageView>(R.id.imgKRStatus).setImageResource(R.drawable.inevalution_ic)
            }
            6 -> {
                holder.itemView.findViewById<ImageView>(R.id.imgKRStatus)
                    .setImageResource(R.drawable.assest_notcompleted_ic)
            }
        }

        // A folder row tap goes to onKnowledgeRepoFolderClick instead of the learning-object
        // callback.
        holder.itemView.setOnClickListener {
            notifyFolderClicked(this, knowledgeModel, it)
        }

        // Splits on "," with no trimming, so "PDF, AUDIO" yields " AUDIO", which matches no icon
        // below.
        val lstKnowledgeFileTypes: List<String> = knowledgeModel.fileTypes.split(",")
        val lstKnowledgeFileUniqueTypes = arrayListOf<String>()
        val fileTypeIcons = arrayListOf<Int>()

        for (fileType in lstKnowledgeFileTypes) {
            // Keeps the first four distinct type strings, and unknown strings still take a slot.
            // For "PDF,PDF,URL,VIDEO_FILE,EXCEL,PPT" the unique list is PDF, URL, VIDEO_FILE,
            // EXCEL; the icons are pdf, video and excel, and PPT is dropped because four slots are
            // taken.
            if (!lstKnowledgeFileUniqueTypes.contains(fileType)) {
                if (lstKnowledgeFileUniqueTypes.size != 4) {
                    lstKnowledgeFileUniqueTypes.add(fileType)
                    when (fileType) {
                        "PDF" -> {
                            fileTypeIcons.add(R.drawable.ic_pdf)
                        }

                        "AUDIO" -> {
                            fileTypeIcons.add(R.drawable.ic_audio)
                        }

                        "VIDEO_FILE" -> {
                            fileTypeIcons.add(R.drawable.ic_kr_video)
                        }
                        "VIDEO_URL" -> {
                            fileTypeIcons.add(R.drawable.ic_kr_video)
                        }
                        "EMBED_VIDEO" -> {
                            fileTypeIcons.add(R.drawable.ic_kr_video)
                        }


                        "PPT" -> {
                            fileTypeIcons.add(R.drawable.ic_ppt)
                        }

                        "ZIP" -> {
                            fileTypeIcons.add(R.drawable.ic_zip_file)
                        }

                        "EXCEL" -> {
                            fileTypeIcons.add(R.drawable.ic_excel)
                        }

                        "IMAGE" -> {
                            fileTypeIcons.add(R.drawable.ic_image)
                        }

                        "DOCUMENT" -> {
                            fileTypeIcons.add(R.drawable.ic_word)
                        }

                        else -> continue
                    }
                }
            }
        }
        // Fills the icon slots in order from fileTypeIcons; slots beyond its size are not set
        // here. In the example above the first three slots are set and imgForthDoc is left alone.
        if (fileTypeIcons.size >= 1) {
            holder.itemView.findViewById<ImageView>(R.id.imgFirstDoc)
                .setImageResource(fileTypeIcons[0])
        }
        if (fileTypeIcons.size >= 2) {
            holder.itemView.findViewById<ImageView>(R.id.imgSecondDoc)
                .setImageResource(fileTypeIcons[1])
        }
        if (fileTypeIcons.size >= 3) {
            holder.itemView.findViewById<ImageView>(R.id.imgThirdDoc)
                .setImageResource(fileTypeIcons[2])
        }
        if (fileTypeIcons.size == 4) {
            holder.itemView.findViewById<ImageView>(R.id.imgForthDoc)
                .setImageResource(fileTypeIcons[3])
        }
    }

    /**
     * Forwards a folder tap to onKnowledgeRepoFolderClick on the adapter's listener.
     */
    private fun notifyFolderClicked(
        knowledgeRepoAdapter: KnowledgeRepositoryAdapter,
        knowledgeRepoModel: KnowledgeRepoModel,
        view: View?
    ) {
        knowledgeRepoAdapter.knowledgeRepositoryAdapterListener.onKnowledgeRepoFolderClick(knowledgeRepoModel)
    }

    /**
     * A BaseAdapter that shows one icon per entry of fileTypeArray, inflating single_image_item
     * for each position.
     */
    class GridAdapter(private val mContext: Context, private val fileTypeArray: List<String>) : BaseAdapter() {
        /**
         * getView indexes into this array by position: 0 PPT, 1 EXCEL, 2 IMAGE and URL, 3
         * DOCUMENT, 4 PDF, 5 the three video types, 6 AUDIO, 7 ZIP. Reordering it changes every
         * mapping.
         */
        var mThumbIds = arrayOf(
            R.drawable.ic_ppt_file, R.drawable.ic_excel_file, R.drawable.ic_image, R.drawable.ic_word_file,
            R.drawable.ic_pdf, R.drawable.ic_video_file, R.drawable.ic_audio_file, R.drawable.ic_zip_file
        )

        override fun getCount(): Int {
            return fileTypeArray.size
        }

        /**
         * Returns no item object and id 0 for every position, so callers can rely only on getView
         * and getCount.
         */
        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * Inflates a fresh view on every call and never reuses convertView.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var grid: View
            val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            grid = inflater.inflate(R.layout.single_image_item, parent, false)

            // A type string with no branch leaves imageView with the layout's own image.
            when (fileTypeArray[position]) {
                "PDF" -> {
                    grid.findViewById<ImageView>(R.id.imageView).setImageResource(mThumbIds[4])
                }

                "AUDIO" -> {
                    grid.findViewById<ImageView>(R.id.imageView).setImageResource(mThumbIds[6])
                }

                "VIDEO_FILE" -> {
                    grid.findViewById<ImageView>(R.id.imageView).setImageResource(mThumbIds[5])
                }
                "VIDEO_URL" -> {
                    grid.findViewById<ImageView>(R.id.imageView).setImageResource(mThumbIds[5])
                }
                "EMBED_VIDEO" -> {
                    grid.findViewById<ImageView>(R.id.imageView).setImageResource(mThumbIds[5])
                }


                "PPT" -> {
                    grid.findViewById<ImageView>(R.id.imageView).setImageResource(mThumbIds[0])
                }

                "ZIP" -> {
                    grid.findViewById<ImageView>(R.id.imageView).setImageResource(mThumbIds[7])
                }

                "EXCEL" -> {
                    grid.findViewById<ImageView>(R.id.imageView).setImageResource(mThumbIds[1])
                }

                "IMAGE" -> {
                    grid.findViewById<ImageView>(R.id.imageView).setImageResource(mThumbIds[2])
                }

                "URL" -> {
                    grid.findViewById<ImageView>(R.id.imageView).setImageResource(mThumbIds[2])
                }

                "DOCUMENT" -> {
                    grid.findViewById<ImageView>(R.id.imageView).setImageResource(mThumbIds[3])
                }

            }
            return grid
        }
    }

    /**
     * List-layout twin of bindFileItem, working on the List-prefixed ids; unknown types likewise
     * return early with imgListDocType still visible.
     */
    private fun bindFileListItem(holder: KnowledgeRepoViewHolder, knowledgeModel: KnowledgeRepoModel) {
        holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgListKnowledgeRepoFolder).visibility = View.GONE
        holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgListKnowledgeRepo).visibility = View.VISIBLE
        holder.itemView.setOnClickListener {
            notifyListLearningObjectClicked(this, knowledgeModel, it)
        }
        holder.itemView.findViewById<ImageView>(R.id.imgListDocType).visibility = View.VISIBLE
        holder.itemView.findViewById<ConstraintLayout>(R.id.folderListLayout).visibility = View.GONE
        when (knowledgeModel.fileTypes) {
            "PDF" -> {
                holder.itemView.findViewById<ImageView>(R.id.imgListDocType).setImageResource(R.drawable.ic_pdf)
            }

            "AUDIO" -> {
                holder.itemView.findViewById<ImageView>(R.id.imgListDocType).setImageResource(R.drawable.ic_audio)
            }

            "VIDEO_FILE" -> {
                holder.itemView.findViewById<ImageView>(R.id.imgListDocType).setImageResource(R.drawable.ic_kr_video)
            }
            "VIDEO_URL" -> {
                holder.itemView.findViewById<ImageView>(R.id.imgListDocType).setImageResource(R.drawable.ic_kr_video)
            }
            "EMBED_VIDEO" -> {
                holder.itemView.findViewById<ImageView>(R.id.imgListDocType).setImageResource(R.drawable.ic_kr_video)
            }


            "PPT" -> {
                holder.itemView.findViewById<ImageView>(R.id.imgListDocType).setImageResource(R.drawable.ic_ppt)
            }

            "ZIP" -> {
                holder.itemView.findViewById<ImageView>(R.id.imgListDocType).setImageResource(R.drawable.ic_zip_file)
            }

            "EXCEL" -> {
                holder.itemView.findViewById<ImageView>(R.id.imgListDocType).setImageResource(R.drawable.ic_excel)
            }

            "IMAGE" -> {
                holder.itemView.findViewById<ImageView>(R.id.imgListDocType).setImageResource(R.drawable.ic_image)
            }

            "DOCUMENT" -> {
                holder.itemView.findViewById<ImageView>(R.id.imgListDocType).setImageResource(R.drawable.ic_word)
            }

            else -> return
        }
    }

    /**
     * Forwards a list-layout file tap to onKnowledgeRepoLearningObjectClick.
     */
    private fun notifyListLearningObjectClicked(
        knowledgeRepoAdapter: KnowledgeRepositoryAdapter,
        knowledgeRepoModel: KnowledgeRepoModel,
        view: View?
    ) {
        knowledgeRepoAdapter.knowledgeRepositoryAdapterListener.onKnowledgeRepoLearningObjectClick(knowledgeRepoModel)
    }

    /**
     * List-layout twin of bindFolderItem, with the same padding, status-code and icon-slot rules
     * applied to the List-prefixed views.
     */
    private fun bindFolderListItem(holder: KnowledgeRepoViewHolder, knowledgeModel: KnowledgeRepoModel) {
        if (knowledgeModel.thumbnailLink.isNullOrEmpty()) {
            holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgListKnowledgeRepoFolder)
                .setPadding(48, 48, 48, 48)

        } else {
            holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgListKnowledgeRepoFolder)
                .setPadding(0, 0, 0, 0)
            GlideApp.with(context)
                .applyDefaultRequestOptions(requestOptions)
                .load(knowledgeModel.thumbnailLink)
                .into(holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgListKnowledgeRepoFolder))
        }
        holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgListKnowledgeRepoFolder).visibility =
            View.VISIBLE
        holder.itemView.findViewById<RoundRectCornerImageView>(R.id.imgListKnowledgeRepo).visibility = View.GONE
        holder.itemView.findViewById<ConstraintLayout>(R.id.folderListLayout).visibility = View.VISIBLE
        holder.itemView.findViewById<ImageView>(R.id.imgListDocType).visibility = View.GONE
        // status icon chosen by the folder's progress code
        when (knowledgeModel.status) {
            -1, 0 -> {
                holder.itemView.findViewById<ImageView>(R.id.imgListKRStatus).visibility = View.GONE
            }
            1 -> {
                holder.itemView.findViewById<ImageView>(R.id.imgListKRStatus)
                    .setImageResource(R.drawable.assest_inprogress_ic)
            }
            2, 3 -> {
                holder.itemView.findViewById<ImageView>(R.id.imgListKRStatus)
                    .setImageResource(R.drawable.ic_kr_check_circle)
            }
            4 -> {
                holder.itemView.findViewById<ImageView>(R.id.imgListKRStatus)
                    .setImageResource(R.drawable.fail_ic)
            }
            5 -> {
                holder.itemView.findViewById<ImageView>(R.id.imgListKRStatus)
                    .setImageResource(R.drawable.inevalution_ic)
            }
            6 -> {
                holder.itemView.findViewById<ImageView>(R.id.imgListKRStatus)
                    .setImageResource(R.drawable.assest_notcompleted_ic)
            }
        }

        holder.itemView.setOnClickListener {
            notifyListFolderClicked(this, knowledgeModel, it)
        }

        // Same split, dedupe and four-slot cap as bindFolderItem; unknown or untrimmed strings use
        // up a slot without adding an icon.
        val lstKnowledgeFileTypes: List<String> = knowledgeModel.fileTypes.split(",")
        val lstKnowledgeFileUniqueTypes = arrayListOf<String>()
        val fileTypeIcons = arrayListOf<Int>()

        for (fileType in lstKnowledgeFileTypes) {
            if (!lstKnowledgeFileUniqueTypes.contains(fileType)) {
                if (lstKnowledgeFileUniqueTypes.size != 4) {
                    lstKnowledgeFileUniqueTypes.add(fileType)
                    when (fileType) {
                        "PDF" -> {
                            fileTypeIcons.add(R.drawable.ic_pdf)
                        }

                        "AUDIO" -> {
                            fileTypeIcons.add(R.drawable.ic_audio)
                        }

                        "VIDEO_FILE" -> {
                            fileTypeIcons.add(R.drawable.ic_kr_video)
                        }
                        "VIDEO_URL" -> {
                            fileTypeIcons.add(R.drawable.ic_kr_video)
                        }
                        "EMBED_VIDEO" -> {
                            fileTypeIcons.add(R.drawable.ic_kr_video)
                        }

                        "PPT" -> {
                            fileTypeIcons.add(R.drawable.ic_ppt)
                        }

                        "ZIP" -> {
                            fileTypeIcons.add(R.drawable.ic_zip_file)
                        }

                        "EXCEL" -> {
                            fileTypeIcons.add(R.drawable.ic_excel)
                        }

                        "IMAGE" -> {
                            fileTypeIcons.add(R.drawable.ic_image)
                        }

                        "DOCUMENT" -> {
                            fileTypeIcons.add(R.drawable.ic_word)
                        }

                        else -> continue
                    }
                }
            }
        }

        // Slots past the number of mapped icons keep whatever image they already had.
        if (fileTypeIcons.size >= 1) {
            holder.itemView.findViewById<ImageView>(R.id.imgListFirstDoc)
                .setImageResource(fileTypeIcons[0])
        }
        if (fileTypeIcons.size >= 2) {
            holder.itemView.findViewById<ImageView>(R.id.imgListSecondDoc)
                .setImageResource(fileTypeIcons[1])
        }
        if (fileTypeIcons.size >= 3) {
            holder.itemView.findViewById<ImageView>(R.id.imgListThirdDoc)
                .setImageResource(fileTypeIcons[2])
        }
        if (fileTypeIcons.size == 4) {
            holder.itemView.findViewById<ImageView>(R.id.imgListForthDoc)
                .setImageResource(fileTypeIcons[3])
        }
    }

    /**
     * Forwards a list-layout folder tap to onKnowledgeRepoFolderClick.
     */
    private fun notifyListFolderClicked(
        knowledgeRepoAdapter: KnowledgeRepositoryAdapter,
        knowledgeRepoModel: KnowledgeRepoModel,
        view: View?
    ) {
        knowledgeRepoAdapter.knowledgeRepositoryAdapterListener.onKnowledgeRepoFolderClick(knowledgeRepoModel)
    }

    /**
     * Counts the current list, which updateList replaces.
     */
    override fun getItemCount(): Int {
        return knowledgeRepoList.size
    }

    /**
     * The swipe adapter base class looks up this same view id in every row to find its swipe
     * layout.
     */
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.swipeLayoutKnowledge
    }

    /**
     * Must run before the status icons can show a check mark; until then the bind reads throw and
     * the icons stay hidden.
     */
    fun setKnowledgeRepoResponse(knowledgeRepoResponse: KnowledgeRepoResponse) {
        knowledgeRepoJson = knowledgeRepoResponse

    }

    /**
     * The current list must be an ArrayList, or the cast throws ClassCastException. The diff is
     * computed against the old list before the swap, and the updates are dispatched after it, so
     * the rebinds that follow read from newList.
     */
    fun updateList(newList: ArrayList<KnowledgeRepoModel>) {
        val result = DiffUtil.calculateDiff(
            KnowledgeRepoUtilCallback(
                newList,
                knowledgeRepoList as ArrayList<KnowledgeRepoModel>
            )
        )
        knowledgeRepoList = newList
        result.dispatchUpdatesTo(this)
    }


    /**
     * Inflates the card layout only when listType equals 2 and the list layout otherwise, stores
     * the parent context for later binds, and resets selectedListType to listType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KnowledgeRepoViewHolder {
        val view: View
        context = parent.context
        selectedListType = listType
        Log.e("List Type value", "$selectedListType")
        Log.e("list Type from fragment", listType.toString())
        if (selectedListType == getCARD_VIEW()) {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_new_theme_knowledge_repository_layout, parent, false)
        } else {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_new_theme_knowledge_repository_list_layout, parent, false)
        }
        return KnowledgeRepoViewHolder(view)
    }

    // Adapter class for keywords
    class KeywordsAdapter(private val keywords: List<String>) :
        RecyclerView.Adapter<KeywordsAdapter.KeywordsViewHolder>() {

        class KeywordsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun getItemCount(): Int {
            return keywords.size
        }

        /**
         * Puts the keyword string at this position into keywordTextView; the holder keeps no other
         * state.
         */
        override fun onBindViewHolder(holder: KeywordsViewHolder, position: Int) {
            val keyword = keywords[position]
            holder.itemView.findViewById<TextView>(R.id.keywordTextView).text = keyword
        }

        /**
         * Inflates single_keyword_item without attaching it, leaving that to the RecyclerView.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeywordsViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.single_keyword_item, parent, false)
            return KeywordsViewHolder(view)
        }

    }
}
