package com.prilatec.learninghub.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.Html
import android.util.SparseBooleanArray
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.view.ActionMode
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.listeners.FlipAnimator
import com.prilatec.learninghub.listeners.MessageAdapterListener
import com.prilatec.learninghub.models.inbox.Email
import com.prilatec.learninghub.utils.SharedPreferenceUtil

/**
 * Selection is kept three ways: selectedItems (drives the check icon and selectedItemCount),
 * animationItems (rows to flip back after clearSelections) and each Email's isSelected flag.
 */
class InboxMessageAdapter(
    var context: Context,
    val data: ArrayList<Email>,
    var actionMode: ActionMode?,
    var onDeleteItemListner: OnSwipeToDeleteListener,
    var listener: MessageAdapterListener
) :
    RecyclerView.Adapter<InboxMessageAdapter.ViewHolder>() {

    var brandColor = SharedPreferenceUtil.getBrandColor()

    /**
     * Each position is its own view type, so a holder is only ever recycled for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.row_inbox_new_theme,
                parent, false
        )
        // The adapter's context is replaced by the parent's. onBindViewHolder casts it to
        // BaseActivity, so the list must be hosted in a BaseActivity or the row stops binding at
        // the date.
        context = parent.context
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Any failure below (a null name, a failed cast) is caught and printed, leaving the row
        // only partly bound.
        try {
            val currentMsg = data[position]
            // Both name parts must be non-null or binding stops here; "Ada" and "Lee" show as "Ada
            // Lee".
            holder.itemView.findViewById<TextView>(R.id.from).text =
                    currentMsg.fromName!!.plus(" ").plus(currentMsg.fromLname!!)
            holder.itemView.findViewById<TextView>(R.id.txt_primary).text = currentMsg.subject
            // FROM_HTML_MODE_COMPACT needs API 24 (N); older devices use the one-argument form.
            holder.itemView.findViewById<TextView>(R.id.txt_secondary).text =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Html.fromHtml(currentMsg.emailBody, Html.FROM_HTML_MODE_COMPACT)
                    } else {
                        Html.fromHtml(currentMsg.emailBody)
                    }

            // display date
            holder.itemView.findViewById<TextView>(R.id.timestamp).text =
                    (context as BaseActivity).getFormattedDate(currentMsg.date)

            holder.itemView.findViewById<ImageView>(R.id.dotColorImageView).imageTintList =
                ColorStateList.valueOf(SharedPreferenceUtil.getBrandColor())

            println("inbox subject is " + currentMsg.fromName + "   and inbox date is " + currentMsg.date)

            holder.itemView.findViewById<ImageView>(R.id.markCircle).imageTintList =
                ColorStateList.valueOf(SharedPreferenceUtil.getBrandColor())

            println("inbox names " + currentMsg.fromName + " ??????  " + currentMsg.fromLname)
            // An initial is taken only from a name longer than 2 characters. "Anna" and "Lee" give
            // "AL", "Al" and "Lee" give "L", and a null name counts as length 0.
            val fName =
                if (currentMsg.fromName?.length ?: 0 > 2){
                    currentMsg.fromName!!.substring(0, 1)
                }else{
                    ""
                }

            val hasLastInitial = currentMsg.fromLname?.length ?: 0 > 2

            holder.itemView.findViewById<TextView>(R.id.icon_text).text = "".plus(fName).plus(if (hasLastInitial) currentMsg.fromLname!!.substring(0, 1) else "")
            // The ivTextBg drawable must be a GradientDrawable for the cast to succeed.
            val drawable = holder.itemView.findViewById<ImageView>(R.id.ivTextBg)!!.drawable as GradientDrawable
            drawable.setColor(brandColor)


            // Only "1" gets the read styling. Any other value, including null, is styled as
            // unread: bold text, visible dot, white background.
            if (currentMsg.inboxRead == "1") {

                val boldFont = ResourcesCompat.getFont(context, R.font.gilroy_bold)
                val mediumFont = ResourcesCompat.getFont(context, R.font.gilroy_medium)
                val regularFont = ResourcesCompat.getFont(context, R.font.gilroy_regular)

                holder.itemView.findViewById<TextView>(R.id.from).typeface = mediumFont
                holder.itemView.findViewById<TextView>(R.id.txt_primary).typeface = mediumFont
                holder.itemView.findViewById<TextView>(R.id.timestamp).typeface = regularFont
                holder.itemView.findViewById<TextView>(R.id.txt_secondary).typeface = regularFont
                holder.itemView.findViewById<ImageView>(R.id.dotColorImageView).visibility = View.GONE
                holder.itemView.findViewById<RelativeLayout>(R.id.icon_front)
                    .setBackgroundColor(brandColor)

                holder.itemView.findViewById<ConstraintLayout>(R.id.rlInboxRow)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.readMessageBg))
            } else {
                val boldFont = ResourcesCompat.getFont(context, R.font.gilroy_bold)
                val mediumFont = ResourcesCompat.getFont(context, R.font.gilroy_medium)
                val regularFont = ResourcesCompat.getFont(context, R.font.gilroy_regular)

                holder.itemView.findViewById<TextView>(R.id.from).typeface = boldFont
                holder.itemView.findViewById<TextView>(R.id.txt_primary).typeface = boldFont
                holder.itemView.findViewById<TextView>(R.id.timestamp).typeface = regularFont
                holder.itemView.findViewById<ImageView>(R.id.dotColorImageView).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.txt_secondary).typeface = regularFont

                holder.itemView.findViewById<ConstraintLayout>(R.id.rlInboxRow)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            }

            holder.itemView.findViewById<LinearLayout>(R.id.llDeleteInbox).setBackgroundColor(
                ContextCompat.getColor(context, R.color.white)
            )
            // Uses the position from this bind, not the holder's current position.
            holder.itemView.findViewById<LinearLayout>(R.id.llDeleteInbox).setOnClickListener {
                data[position].isSelected = true
                onDeleteItemListner.onDeleteItemClick(position, "delete")
            }
            bindClickListeners(holder)

            // Runs after the read/unread styling so that the selection colours on icon_front take
            // precedence.
            updateFlipState(holder, position)
            bindClickListeners(holder)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Listeners read adapterPosition at click time, so they follow moved rows. It is -1
     * (NO_POSITION) while a holder is being removed.
     */
    private fun bindClickListeners(holder: ViewHolder) {
        holder.itemView.findViewById<RelativeLayout>(R.id.icon_container)
                .setOnClickListener { listener.onIconClicked(holder.adapterPosition) }

        holder.itemView.findViewById<RelativeLayout>(R.id.frameInbox).setOnClickListener {
            listener.onMessageRowClicked(
                    holder.adapterPosition
            )
        }
        holder.itemView.setOnClickListener {  listener.onMessageRowClicked(
                holder.adapterPosition
        )}

        holder.itemView.findViewById<RelativeLayout>(R.id.frameInbox)
                .setOnLongClickListener {
                    println("message container")
                    listener.onRowLongClicked(holder.adapterPosition)
                    it.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    return@setOnLongClickListener true
                }
    }

    /**
     * Clearing flippedPosition stops a later bind from flipping a row at a shifted index.
     */
    fun removeData(position: Int) {
        data.removeAt(position)

        // reset the flipped item position
        resetFlippedPosition()
    }

    fun restoreItem(item: Email, position: Int) {
        data.add(position, item)
        // notify item added by position
        notifyItemInserted(position)
    }

    // selection methods
    fun selectAll() {



        // Toggle: when every item is selected all are unselected, otherwise the rest are selected.
        // An empty list counts as all selected (0 == 0).
        var selectedItemCount = 0
        for (i in 0 until data.size) {
            if (data[i].isSelected) {
                selectedItemCount += 1
            }
        }
        println("filter count is $selectedItemCount")

        if (selectedItemCount == data.size) {
            // unselect all items
            for (i in 0 until data.size) {
                if (data[i].isSelected) {
                    selectedItems.delete(i)
                    animationItems.delete(i)
                    data[i].isSelected = false
                }
            }
        } else {
            // select all items
            for (i in 0 until data.size) {
                if (!data[i].isSelected) {
                    selectedItems.put(i, true)
                    animationItems.put(i, true)
                    data[i].isSelected = true
                }
            }
        }
        notifyDataSetChanged()
        // This reads the property (the size of selectedItems), not the local counter of the same
        // name. At 0 the action mode is finished and dropped.
        if (this.selectedItemCount == 0) {
            actionMode?.finish()
            actionMode = null
        } else {
            actionMode?.invalidate()
        }
    }

    /**
     * Every Email's id must be non-null.
     */
    override fun getItemId(position: Int): Long {
        return data[position].id!!.toLong()
    }

    private val selectedItems = SparseBooleanArray()
    private val animationItems = SparseBooleanArray()
    private var animationCleared = false

    fun clearSelections() {
        // While set, updateFlipState flips back any unselected row still in animationItems.
        // resetAnimationIndex turns this off.
        animationCleared = true
        selectedItems.clear()
        notifyDataSetChanged()
    }

    val selectedItemCount: Int
        get() = selectedItems.size()

    fun resetAnimationIndex() {
        animationCleared = false
        animationItems.clear()
    }


    // ViewHolder for each row
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Counts messages whose inboxRead is "1" and returns the count as text.
     */
    fun getUnreadMessagesCount(): String {
        val unreadMessages = ArrayList<Email>()
        for (email in data){
            if (email.inboxRead == "1"){
                unreadMessages.add(email)
            }
        }
        return unreadMessages.size.toString()
    }


    // toggles the selection state of the item at pos
    fun toggleSelection(pos: Int) {
        // Set before notifyItemChanged so that the rebind of this row runs the flip animation
        // once.
        flippedPosition = pos
        if (selectedItems[pos, false]) {
            selectedItems.delete(pos)
            animationItems.delete(pos)
            data[pos].isSelected = false
        } else {
            selectedItems.put(pos, true)
            animationItems.put(pos, true)
            data[pos].isSelected = true
        }
        notifyItemChanged(pos)
    }

    // reset the flipped item position
    private var flippedPosition = -1
    private fun resetFlippedPosition() {
        flippedPosition = -1
    }

    /**
     * Recycled views can keep the rotation left by a flip animation.
     */
    private fun resetRotation(view: View) {
        if (view.rotationY != 0f) {
            view.rotationY = 0f
        }
    }

    // updates check/x icon based on item selected state
    private fun updateFlipState(holder: ViewHolder, position: Int) {
        // A selected row shows icon_front in the brand colour on the selected background. An
        // unselected row shows icon_back on white.
        if (selectedItems[position, false]) {
            holder.itemView.findViewById<RelativeLayout>(R.id.icon_back).visibility = View.GONE
            resetRotation(holder.itemView.findViewById(R.id.icon_front))
            holder.itemView.findViewById<RelativeLayout>(R.id.icon_front).visibility = View.VISIBLE
            holder.itemView.findViewById<RelativeLayout>(R.id.icon_front).alpha = 1f

            holder.itemView.findViewById<RelativeLayout>(R.id.icon_front)
                .setBackgroundColor(brandColor)

            holder.itemView.findViewById<RelativeLayout>(R.id.rlInboxLayout).setBackgroundColor(
                ContextCompat.getColor(context, R.color.selectedMsgBg)
            )

            if (flippedPosition == position && !data[position].isSelected) {
                FlipAnimator.flipView(
                        context, holder.itemView.findViewById(R.id.icon_front),
                        holder.itemView.findViewById(R.id.icon_back), true
                )
                resetFlippedPosition()

            }
        } else {
            holder.itemView.findViewById<RelativeLayout>(R.id.icon_front).visibility = View.GONE
            resetRotation(holder.itemView.findViewById(R.id.icon_back))
            holder.itemView.findViewById<RelativeLayout>(R.id.icon_back).visibility = View.VISIBLE
            holder.itemView.findViewById<RelativeLayout>(R.id.icon_back).alpha = 1f
            holder.itemView.findViewById<RelativeLayout>(R.id.icon_front)
                .setBackgroundColor(ContextCompat.getColor(context, R.color.white))

            holder.itemView.findViewById<RelativeLayout>(R.id.rlInboxLayout)
                .setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            // Flips back either when selections were just cleared or when this row was the one
            // just toggled. The flip then resets flippedPosition so it runs only once.
            if ((animationCleared && animationItems[position, false]) || flippedPosition == position) {
                FlipAnimator.flipView(
                        context, holder.itemView.findViewById(R.id.icon_front),
                        holder.itemView.findViewById(R.id.icon_back), false
                )
                resetFlippedPosition()
            }
        }
    }

    // Method to update an item at a given position
    fun updateItem(position: Int) {
        // Marks the message read so the rebind applies the read styling.
        data[position].inboxRead = "1"

        // Notify the adapter that the item has changed
        notifyItemChanged(position)
    }
}
