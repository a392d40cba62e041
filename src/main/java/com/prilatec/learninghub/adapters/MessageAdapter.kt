package com.prilatec.learninghub.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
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
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.listeners.FlipAnimator
import com.prilatec.learninghub.listeners.MessageAdapterListener
import com.prilatec.learninghub.models.inbox.Email
import com.prilatec.learninghub.utils.SharedPreferenceUtil

class MessageAdapter(
    var context: Context,
    private val list: ArrayList<Email>,
    var actionMode: ActionMode?,
    var onDeleteItemListner: OnSwipeToDeleteListener,
    var listener: MessageAdapterListener
) : RecyclerSwipeAdapter<MessageAdapter.ViewHolder>() {
    /**
     * Read once at construction; a later brand colour change is not applied to this adapter.
     */
    var brandColor = SharedPreferenceUtil.getBrandColor()
    private var suppressAnimation: Boolean = false
    private val selectedItems = SparseBooleanArray()
    private val flippedItems = SparseBooleanArray()
    private var focusedPosition = RecyclerView.NO_POSITION

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    private fun setClickListeners(holder: ViewHolder) {
        holder.itemView.findViewById<RelativeLayout>(R.id.icon_container)
            .setOnClickListener { listener.onIconClicked(holder.adapterPosition) }
        holder.itemView.findViewById<RelativeLayout>(R.id.frameInbox)
            .setOnClickListener { listener.onMessageRowClicked(holder.adapterPosition) }
        holder.itemView.setOnClickListener { this.listener.onMessageRowClicked(holder.adapterPosition) }
        holder.itemView.findViewById<RelativeLayout>(R.id.frameInbox).setOnLongClickListener {
            println("message container")
            this.listener.onRowLongClicked(holder.adapterPosition)
            it.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            return@setOnLongClickListener true
        }
    }

    private fun flipIcons(holder: ViewHolder, position: Int) {
        if (selectedItems.get(position, false)) {
            holder.itemView.findViewById<RelativeLayout>(R.id.icon_back).visibility = View.GONE
            resetRotation(holder.itemView.findViewById(R.id.icon_front))
            holder.itemView.findViewById<RelativeLayout>(R.id.icon_front).visibility = View.VISIBLE
            holder.itemView.findViewById<RelativeLayout>(R.id.icon_front).alpha = 1f
            holder.itemView.findViewById<RelativeLayout>(R.id.rlInboxRow)
                .setBackgroundColor(ContextCompat.getColor(context, R.color.selectedMsgBg))
            // The animation runs only for the row toggled last, and only if its email is not
            // already flagged. The focus is then cleared so later rebinds of this row don't replay
            // it.
            if (focusedPosition == position && !list[position].isSelected) {
                FlipAnimator.flipView(
                    context,
                    holder.itemView.findViewById(R.id.icon_front),
                    holder.itemView.findViewById(R.id.icon_back),
                    true
                )
                resetFocus()
            }
        } else {
            holder.itemView.findViewById<RelativeLayout>(R.id.icon_front).visibility = View.GONE
            resetRotation(holder.itemView.findViewById(R.id.icon_back))
            holder.itemView.findViewById<RelativeLayout>(R.id.icon_back).visibility = View.VISIBLE
            holder.itemView.findViewById<RelativeLayout>(R.id.icon_back).alpha = 1f
            holder.itemView.findViewById<RelativeLayout>(R.id.rlInboxRow)
                .setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            // Flips back either the row just toggled, or every row still in flippedItems while
            // clearSelections is in progress.
            if ((suppressAnimation && flippedItems.get(position, false)) || focusedPosition == position) {
                FlipAnimator.flipView(
                    context,
                    holder.itemView.findViewById(R.id.icon_front),
                    holder.itemView.findViewById(R.id.icon_back),
                    false
                )
                resetFocus()
            }
        }
    }

    private fun resetFocus() {
        focusedPosition = RecyclerView.NO_POSITION
    }

    private fun resetRotation(view: View) {
        // Clears any Y rotation left on the view so it is shown face-on.
        if (view.rotationY != 0f) {
            view.rotationY = 0f
        }
    }

    fun clearSelections() {
        // flippedItems is kept so the next bind pass can animate each formerly selected row back.
        // resetAnimationIndex must clear it afterwards.
        suppressAnimation = true
        selectedItems.clear()
        mItemManger.closeAllItems()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItemId(position: Int): Long {
        // Every email must have a non-null id, or this throws.
        return list[position].id!!.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Each position is its own view type, so a recycled holder is only ever rebound to the
        // same position.
        return position
    }

    fun getSelectedItemCount(): Int {
        return selectedItems.size()
    }

    /**
     * The same id for every row; the item manager uses it to find each row's SwipeLayout.
     */
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.swipeInbox
    }

    fun getUnreadMessagesCount(): String {
        val unreadMessages: List<Email> = list.filter { it.inboxRead == "1" }
        return unreadMessages.size.toString()
    }

    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Any failure is printed and the rest of this row's binding is skipped. This covers a null
        // or empty first or last name, where substring(0, 1) throws, or a context that is not a
        // BaseActivity.
        try {
            val email: Email = list[position]
            val from: TextView = holder.itemView.findViewById(R.id.from)
            from.text = email.fromName!! + " " + email.fromLname!!
            holder.itemView.findViewById<TextView>(R.id.txt_primary).text = email.subject
            holder.itemView.findViewById<TextView>(R.id.timestamp).text = (context as BaseActivity).getFormattedDate(email.date)
            println("inbox subject is " + email.fromName + "   and inbox date is " + email.date)
            holder.itemView.findViewById<TextView>(R.id.icon_text).text =
                email.fromName!!.substring(0, 1) + email.fromLname!!.substring(0, 1)
            (holder.itemView.findViewById<ImageView>(R.id.ivTextBg)!!.drawable as GradientDrawable).setColor(
                brandColor
            )
            if (email.inboxRead == "1") {
                val regularFont = ResourcesCompat.getFont(context, R.font.montserrat_regular)
                holder.itemView.findViewById<TextView>(R.id.from).typeface = regularFont
                holder.itemView.findViewById<TextView>(R.id.txt_primary).typeface = regularFont
                holder.itemView.findViewById<TextView>(R.id.timestamp).typeface = regularFont
                holder.itemView.findViewById<RelativeLayout>(R.id.rlInboxRow)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.readMessageBg))
            } else {
                val semiboldFont = ResourcesCompat.getFont(context, R.font.montserrat_semibold)
                holder.itemView.findViewById<TextView>(R.id.from).typeface = semiboldFont
                holder.itemView.findViewById<TextView>(R.id.txt_primary).typeface = semiboldFont
                holder.itemView.findViewById<TextView>(R.id.timestamp).typeface = semiboldFont
                holder.itemView.findViewById<RelativeLayout>(R.id.rlInboxRow)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            }
            holder.itemView.findViewById<LinearLayout>(R.id.llDeleteInbox)
                .setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            holder.itemView.findViewById<SwipeLayout>(R.id.swipeInbox).showMode =
                SwipeLayout.ShowMode.LayDown
            mItemManger.bindView(holder.itemView, position)
            holder.itemView.findViewById<SwipeLayout>(R.id.swipeInbox).addSwipeListener(object :
                SwipeLayout.SwipeListener {
                override fun onClose(layout: SwipeLayout) {}

                override fun onHandRelease(layout: SwipeLayout, xvel: Float, yvel: Float) {}

                override fun onOpen(layout: SwipeLayout) {}

                override fun onStartClose(layout: SwipeLayout) {}

                // Opening one row closes every other swiped row. Swiping during selection mode
                // ends it: selections are cleared, the action mode is finished and every email's
                // isSelected flag is reset.
                override fun onStartOpen(layout: SwipeLayout) {
                    mItemManger.closeAllExcept(layout)
                    //  you are swiping.
                    if (actionMode != null) {
                        clearSelections()
                        actionMode!!.finish()
                        actionMode = null
                        for (position in 0 until list.size) {
                            list[position].isSelected = false
                        }
                    }
                }

                override fun onUpdate(layout: SwipeLayout, leftOffset: Int, topOffset: Int) {}
            })
            holder.itemView.findViewById<LinearLayout>(R.id.llDeleteInbox).setOnClickListener {
                // The email is flagged before the delete callback so the listener can find it by
                // its flag as well as by position.
                list[position].isSelected = true
                onDeleteItemListner.onDeleteItemClick(position, "delete")
            }
            setClickListeners(holder)
            // Change the activated state of the view.
            flipIcons(holder, position)
            setClickListeners(holder)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_inbox, parent, false)
        // The bind step casts this context to BaseActivity for date formatting.
        context = parent.context
        return ViewHolder(view)
    }

    /**
     * Does not notify the adapter; the caller must do so. Clearing focus stops a pending flip from
     * landing on the email that shifts into this position.
     */
    fun removeData(position: Int) {
        list.removeAt(position)
        resetFocus()
    }

    fun resetAnimationIndex() {
        // Reset the item flipped for in last render pass so it isn't flipped again in next ones
        suppressAnimation = false
        flippedItems.clear()
    }

    fun selectAll() {
        // Acts as a toggle. With 3 of 5 emails flagged, the other 2 are selected too; with 5 of 5
        // flagged, all are deselected. An empty list selects nothing.
        var filterCount = 0
        for (idx in list.indices) {
            if (list[idx].isSelected) {
                filterCount += 1
            }
        }
        println("filter count is $filterCount")
        if (filterCount != list.size) {
            for (idx in list.indices) {
                if (!list[idx].isSelected) {
                    selectedItems.put(idx, true)
                    flippedItems.put(idx, true)
                    list[idx].isSelected = true
                }
            }
        } else {
            for (idx in list.indices) {
                if (list[idx].isSelected) {
                    selectedItems.delete(idx)
                    flippedItems.delete(idx)
                    list[idx].isSelected = false
                }
            }
        }
        notifyDataSetChanged()
        // With nothing selected the action mode ends. Otherwise it is invalidated so it can
        // refresh for the new count.
        if (getSelectedItemCount() == 0) {
            actionMode?.finish()
            actionMode = null
        } else
            actionMode?.invalidate()
    }

    fun toggleSelection(pos: Int) {
        // Marks this row as the one to animate in flipIcons. The selection map, the flipped map
        // and the email's flag are kept in step.
        focusedPosition = pos
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos)
            flippedItems.delete(pos)
            list[pos].isSelected = false
        } else {
            selectedItems.put(pos, true)
            flippedItems.put(pos, true)
            list[pos].isSelected = true
        }
        notifyItemChanged(pos)
    }
}
