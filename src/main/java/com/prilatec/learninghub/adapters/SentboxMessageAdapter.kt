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
import com.prilatec.learninghub.models.sentbox.Email
import com.prilatec.learninghub.utils.SharedPreferenceUtil

/**
 * Selection is held twice: in selectedPositions, keyed by adapter position, and in
 * Email.isSelected. toggleSelection and selectAll update both.
 */
class SentboxMessageAdapter(context: Context, list: ArrayList<Email>, actionMode: ActionMode?, listener: MessageAdapterListener) : RecyclerView.Adapter<SentboxMessageAdapter.ViewHolder>() {
    var context: Context = context
    private var emails: ArrayList<Email> = list
    var actionMode: ActionMode? = actionMode
    var listener: MessageAdapterListener = listener
    private val selectedPositions = SparseBooleanArray()
    private val flippedPositions = SparseBooleanArray() // tracks flipped states
    /**
     * Set by clearSelections so that rows still in flippedPositions animate back on their next
     * bind. Cleared by resetAnimationIndex.
     */
    private var selectionsCleared = false
    /**
     * -1 means no row is waiting for a flip. Otherwise it is the one position that should animate
     * on its next bind.
     */
    private var activePosition = -1
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnLongClickListener {
        override fun onLongClick(view: View?): Boolean {
            return true
        }

    }

    val data: ArrayList<Email>
        get() = emails

    /**
     * Click handlers read adapterPosition when the click happens, so they stay correct after
     * inserts. It can be -1 while the layout is changing.
     */
    private fun bindClickListeners(holder: ViewHolder) {
        holder.itemView.findViewById<View>(R.id.icon_container).setOnClickListener { listener.onIconClicked(holder.adapterPosition) }
        holder.itemView.findViewById<View>(R.id.frameInbox).setOnClickListener { listener.onMessageRowClicked(holder.adapterPosition) }
        holder.itemView.setOnClickListener { listener.onMessageRowClicked(holder.adapterPosition) }
        holder.itemView.findViewById<View>(R.id.frameInbox).setOnLongClickListener { v: View ->
            println("message container")
            listener.onRowLongClicked(holder.adapterPosition)
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            return@setOnLongClickListener true
        }
    }

    // changes icon color and flips
    private fun updateFlipState(holder: ViewHolder, position: Int) {
        // Check if the current position is selected or unselected based on stored state
        val isSelected = selectedPositions[position, false]

        // Handle visibility and animations based on selection state
        if (isSelected) {
            holder.itemView.findViewById<View>(R.id.icon_back).visibility = View.GONE
            resetRotation(holder.itemView.findViewById(R.id.icon_front))
            holder.itemView.findViewById<View>(R.id.icon_front).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.icon_front).alpha = 1.0f
            holder.itemView.findViewById<View>(R.id.rlInboxLayout)
                .setBackgroundColor(ContextCompat.getColor(context, R.color.selectedMsgBg))

            if (activePosition == position && !emails[position].isSelected) {
                FlipAnimator.flipView(
                    context,
                    holder.itemView.findViewById(R.id.icon_front),
                    holder.itemView.findViewById(R.id.icon_back),
                    true
                )
                // Cleared after one animation, so later rebinds of this row do not flip it again.
                resetActivePosition()
            }
        } else {
            holder.itemView.findViewById<View>(R.id.icon_front).visibility = View.GONE
            resetRotation(holder.itemView.findViewById(R.id.icon_back))
            holder.itemView.findViewById<View>(R.id.icon_back).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.icon_back).alpha = 1.0f

            holder.itemView.findViewById<View>(R.id.rlInboxLayout).setBackgroundColor(ContextCompat.getColor(context, R.color.white))

            // After clearSelections, every row that was flipped animates back, as does the row
            // that was just toggled.
            if ((selectionsCleared && flippedPositions[position,false]) || activePosition == position) {
                FlipAnimator.flipView(
                    context,
                    holder.itemView.findViewById(R.id.icon_front),
                    holder.itemView.findViewById(R.id.icon_back),
                    false
                )
                resetActivePosition()
            }
        }
    }


    // Method to reset the active position state after animation
    private fun resetActivePosition() {
        activePosition = -1
    }


    // Helper method to reset rotation to prevent unwanted animations
    private fun resetRotation(view: View) {
        // A reused view can keep the rotation from an earlier flip, which would show the icon
        // sideways or mirrored.
        if (view.rotationY != 0f) {
            view.rotationY = 0f
        }
    }

    // clear all selections
    fun clearSelections() {
        // Email.isSelected and flippedPositions are left as they are. The flipped set is what
        // drives the flip-back animation until resetAnimationIndex.
        selectionsCleared = true
        selectedPositions.clear()
        notifyDataSetChanged()
    }

    val selectedItemCount: Int
        get() = selectedPositions.size()

    val unreadMessagesCount: String
        get() = emails.filter { it.inboxRead == "1" }.size.toString()

    override fun getItemCount(): Int {
        return emails.size
    }

    override fun getItemId(position: Int): Long {
        // Throws if id is null.
        return emails[position].id!!.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Each position gets its own view type, so a holder is only ever reused for the same
        // position.
        return position
    }

    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Any exception is printed and the rest of the bind is skipped, so the row keeps whatever
        // was already set on it.
        try {
            val email = emails[position]
            holder.itemView.findViewById<TextView>(R.id.from).text =
                email.fromName!! + " " + email.fromLname!!
            holder.itemView.findViewById<TextView>(R.id.txt_primary).text = email.subject
            holder.itemView.findViewById<TextView>(R.id.txt_secondary).text =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(
                        email.emailBody,
                        Html.FROM_HTML_MODE_COMPACT
                    )
                } else {
                    Html.fromHtml(email.emailBody)
                }
            holder.itemView.findViewById<TextView>(R.id.timestamp)
                .setText((this.context as BaseActivity).getFormattedDate(email.date))
            holder.itemView.findViewById<ImageView>(R.id.markCircle).imageTintList = ColorStateList.valueOf(SharedPreferenceUtil.brandColor)
            // tile icon text
            println("inbox names " + email.fromName + " ??????  " + email.fromLname)
            var fname = ""
            var lname = ""
            // An initial is taken only when the name is longer than 2 characters. For example,
            // "Ann" gives "A", but "Al" gives nothing.
            if (email.fromName!!.length > 2) {
                fname = email.fromName!!.substring(0, 1)
            }
            if (email.fromLname!!.length > 2) {
                lname = email.fromLname!!.substring(0, 1)
            }
            holder.itemView.findViewById<TextView>(R.id.icon_text).setText("$fname$lname")
            val textDrawable = holder.itemView.findViewById<ImageView>(R.id.ivTextBg).drawable

            // set color for back background
            (textDrawable as GradientDrawable).setColor(SharedPreferenceUtil.brandColor)


            //bold or light msg condition  and background color for single msg
            if (email.inboxRead=="1") {
                val face_bold = ResourcesCompat.getFont(context, R.font.gilroy_bold)
                val face_meduium = ResourcesCompat.getFont(context, R.font.gilroy_medium)
                val face_regular = ResourcesCompat.getFont(context, R.font.gilroy_regular)
                holder.itemView.findViewById<TextView>(R.id.from).typeface = face_bold
                holder.itemView.findViewById<TextView>(R.id.txt_primary).typeface = face_meduium
                holder.itemView.findViewById<TextView>(R.id.txt_secondary).typeface = face_regular
                holder.itemView.findViewById<TextView>(R.id.timestamp).typeface = face_regular
                holder.itemView.findViewById<ConstraintLayout>(R.id.rlInboxRow).setBackgroundColor(context.resources.getColor(R.color.readMessageBg))
            } else {
                val face = ResourcesCompat.getFont(context, R.font.gilroy_medium)
                val light = ResourcesCompat.getFont(context, R.font.gilroy_light)
                holder.itemView.findViewById<TextView>(R.id.from).typeface = face
                holder.itemView.findViewById<TextView>(R.id.txt_primary).typeface = face
                holder.itemView.findViewById<TextView>(R.id.txt_secondary).typeface = face
                holder.itemView.findViewById<TextView>(R.id.timestamp).typeface = face
                holder.itemView.findViewById<ConstraintLayout>(R.id.rlInboxRow)
                        .setBackgroundColor(ContextCompat.getColor(context, R.color.white))

            }


            // mark this msg as selected
            holder.itemView.findViewById<View>(R.id.llDeleteInbox).setOnClickListener {
                emails[position].isSelected = true
                emails[position].isSelected = true
            }
            bindClickListeners(holder) // bind listeners every time
            updateFlipState(holder, position)
            bindClickListeners(holder) // bind listeners every time
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_inbox_new_theme, parent, false)
        val viewHolder = ViewHolder(itemView) // ViewHolder instantiation
        context = parent.context
        return viewHolder
    }

    // reset the selectionsCleared flag in adapter
    fun resetAnimationIndex() {
        selectionsCleared = false
        // reset flipped positions
        flippedPositions.clear()
    }

    fun restoreItem(item: Email, position: Int) {
        // position must be in 0..size, or ArrayList.add throws IndexOutOfBoundsException.
        emails.add(position, item)
        notifyItemInserted(position)
    }

    fun selectAll() {
        var count = 0
        for (i in 0 until emails.size) {
            if (emails[i].isSelected) {
                count++
            }
        }
        println("filter count is $count")

        // select unselect all logic
        if (count != emails.size) {
            for (i in emails.indices) {
                if (!emails[i].isSelected) {
                    selectedPositions.put(i, true)
                    flippedPositions.put(i, true)
                    emails[i].isSelected = true
                }
            }
        } else {
            for (i in emails.indices) {
                if (emails[i].isSelected) {
                    selectedPositions.delete(i)
                    flippedPositions.delete(i)
                    emails[i].isSelected = false
                }
            }
        }
        notifyDataSetChanged()
        // The action mode is closed when nothing is selected. Otherwise it is invalidated so it
        // can refresh for the new count.
        if (selectedItemCount == 0) {
            actionMode?.finish()
            actionMode = null
        } else {
            actionMode?.invalidate()
        }
    }


    // toggles multi selection and marks the position for the flip animation
    fun toggleSelection(pos: Int) {
        // Marks this row for a single flip in updateFlipState during the rebind that
        // notifyItemChanged triggers.
        activePosition = pos
        // The toggle is decided by selectedPositions, not Email.isSelected. The model is brought
        // into line right after.
        val isNewSelection = !selectedPositions[pos, false]
        if (isNewSelection) {
            selectedPositions.put(pos, true)
            flippedPositions.put(pos, true) // Mark as flipped
        } else {
            selectedPositions.delete(pos)
            flippedPositions.delete(pos) // Unmark as flipped
        }

        emails[pos].isSelected = isNewSelection // Sync data model with selection state

        notifyItemChanged(pos)

    }

}
