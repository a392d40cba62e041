/*
 * Shows a list of people, each with name, email and an initials badge in the brand colour, and
 * lets the user select people by tapping the icon area. A tap or a call to toggleSelection updates
 * the selected and flipped sets, the selection flag and the last toggled position, then binds the
 * row again. bindSelectionState turns that state into which face of the icon is shown, the flip
 * animation and the row background. It also adds or removes the person's mail in recipientList,
 * which is the list the caller passed in and is changed in place.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.listeners.FlipAnimator
import com.prilatec.learninghub.models.recipients.PersonDetails
import com.prilatec.learninghub.utils.SharedPreferenceUtil

class RecipientAdapter(context: Context, list: List<PersonDetails>, recipientList: ArrayList<String>) :
    RecyclerView.Adapter<RecipientAdapter.RecipientViewHolder>() {

    var list: List<PersonDetails>
    var context: Context
    /**
     * Holds the selected emails. Only the row at selectedPosition adds or removes its entry during
     * a bind.
     */
    var recipientList: ArrayList<String>

    inner class RecipientViewHolder(inflate: View) : RecyclerView.ViewHolder(inflate) {
    }

    var brandColor: Int = SharedPreferenceUtil.brandColor
    /**
     * A key that is present means that position is selected. getSelectedItemCount returns the
     * number of keys.
     */
    private val selectedItems: SparseBooleanArray = SparseBooleanArray()
    /**
     * Gets the same puts and deletes as selectedItems. resetAnimationIndex clears it without
     * touching the selection.
     */
    private val flippedPositions: SparseBooleanArray = SparseBooleanArray()
    /**
     * The last toggled position. Only that row is flipped and has its recipient list entry
     * updated on bind.
     */
    private var selectedPosition = -1
    /**
     * True after the last toggle selected a row and false after it deselected one. The flip in the
     * selected branch depends on it.
     */
    private var selectionActive = false
    private var animationStarted = false

    init {
        this.context = context
        this.list = list
        this.recipientList = recipientList
    }

    override fun getItemCount(): Int {
        return this.list.size
    }

    fun getSelectedItemCount(): Int {
        return selectedItems.size()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecipientViewHolder {
        return RecipientViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_recipient_new_theme, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecipientViewHolder, position: Int) {
        // Marks the holder as not recyclable, so RecyclerView will not reuse this row's views,
        // with their rotation and visibility, for another position.
        holder.setIsRecyclable(false)
        val receipientDetail: PersonDetails = list[position]

        holder.itemView.findViewById<TextView>(R.id.tvRecipientName).text =
            String.format(context.getString(R.string.txt_space_txt), receipientDetail.lFname, receipientDetail.lLname)
        holder.itemView.findViewById<TextView>(R.id.tvRecipientEmail).text = receipientDetail.lMail

        val markCircleView = holder.itemView.findViewById<ImageView>(R.id.markCircle)
        markCircleView.imageTintList = ColorStateList.valueOf(SharedPreferenceUtil.brandColor)

        // Initials: first letter of first and last name, only for names longer than two characters
        val initials = checkNotNull(receipientDetail.lFname!!).toString().substring(
            0,
            if (checkNotNull(receipientDetail.lFname!!).length > 2) 1 else 0
        ) + checkNotNull(receipientDetail.lLname!!).toString().substring(
            0,
            if (checkNotNull(receipientDetail.lLname!!).length > 2) 1 else 0
        )

        // Worked example: "Anna" and "Li" give "A" + "" = "A", because a letter is taken only when
        // the name is longer than two characters. "Bo" and "Ng" give an empty badge. A null name
        // throws at the !! checks.
        holder.itemView.findViewById<TextView>(R.id.icon_text).text = initials
        // The ivTextBg drawable must be a GradientDrawable, or this cast throws
        // ClassCastException.
        val drawable =
            holder.itemView.findViewById<ImageView>(R.id.ivTextBg)!!.drawable as GradientDrawable
        drawable.setColor(SharedPreferenceUtil.brandColor)
        bindSelectionState(holder, position)
        // The lambda captures the position from bind time. handleItemClick takes its selection
        // keys from holder.adapterPosition instead.
        holder.itemView.findViewById<RelativeLayout>(R.id.icon_container).setOnClickListener { view: View ->
            handleItemClick(
                this@RecipientAdapter, holder,
                position, view
            )
        }
    }

    private fun handleItemClick(
        adapter: RecipientAdapter, holder: RecipientViewHolder, position: Int, view: View
    ) {
        adapter.selectedPosition = holder.adapterPosition
        // Toggles the row. If it is already selected, it leaves both sets and selectionActive
        // becomes false. Otherwise it joins both sets and selectionActive becomes true.
        if (adapter.selectedItems[holder.adapterPosition, false]) {
            adapter.selectedItems.delete(holder.adapterPosition)
            adapter.flippedPositions.delete(holder.adapterPosition)
            adapter.selectionActive = false
            Log.e("selected 1", "" + adapter.selectedItems.toString())
        } else {
            adapter.selectedItems.put(holder.adapterPosition, true)
            adapter.flippedPositions.put(holder.adapterPosition, true)
            adapter.selectionActive = true
            Log.e("selected 2", "" + adapter.selectedItems.toString())
        }
        // Binds this holder again directly instead of calling notifyItemChanged, so only the
        // tapped row's views and its recipientList entry are updated.
        adapter.bindSelectionState(holder, position)
        Log.e("recipientList 2", adapter.recipientList.toString())
    }

    /**
     * Has three cases: the row is selected; the row is unselected and is the last toggled
     * position; any other unselected row.
     */
    private fun bindSelectionState(holder: RecipientViewHolder, position: Int) {
        if (this.selectedItems[position, false]) {
                holder.itemView.findViewById<RelativeLayout>(R.id.icon_back).visibility = View.GONE
                // Clears any rotationY left by an earlier flip before the front face is shown.
                resetRotation(holder.itemView.findViewById<RelativeLayout>(R.id.icon_front))
                holder.itemView.findViewById<RelativeLayout>(R.id.icon_front).visibility = View.VISIBLE
                holder.itemView.findViewById<RelativeLayout>(R.id.icon_front).alpha = 1f
                holder.itemView.findViewById<RelativeLayout>(R.id.icon_front).setBackgroundColor(brandColor)
                holder.itemView.findViewById<RelativeLayout>(R.id.icon_front)
                    .setBackgroundColor(SharedPreferenceUtil.brandColor)
                holder.itemView.findViewById<RelativeLayout>(R.id.rlRecipientLayout)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.selectedMsgBg))
                // The flip toward the front runs only for the last toggled row, and only while
                // selectionActive is false.
                if (!this.selectionActive && this.selectedPosition == position) {
                    FlipAnimator.flipView(
                        this.context,
                        holder.itemView.findViewById<RelativeLayout>(R.id.icon_front),
                        holder.itemView.findViewById<RelativeLayout>(R.id.icon_back),
                        true
                    )
                    Log.e("position 1 : ", "" + selectedPosition)
                }
                // Add the mail only if it is not already in the recipient list
                if (this.selectedPosition == position && recipientList.none { it == list[position].lMail })
                    // Only the last toggled row adds its mail, so binding other selected rows
                    // leaves the list alone. The none check keeps a mail from being added twice.
                    recipientList.add(list[position].lMail.toString())
        } else if (this.selectedPosition == position) {
            holder.itemView.findViewById<RelativeLayout>(R.id.icon_front).visibility = View.GONE
            resetRotation(holder.itemView.findViewById<RelativeLayout>(R.id.icon_back))
            holder.itemView.findViewById<RelativeLayout>(R.id.icon_back).visibility = View.VISIBLE
            holder.itemView.findViewById<RelativeLayout>(R.id.icon_back).alpha = 1f
            holder.itemView.findViewById<RelativeLayout>(R.id.icon_front)
                .setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            holder.itemView.findViewById<RelativeLayout>(R.id.rlRecipientLayout)
                .setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            if (this.flippedPositions.get(position, true) || this.selectedPosition == position) {
                FlipAnimator.flipView(
                    this.context,
                    holder.itemView.findViewById<RelativeLayout>(R.id.icon_front),
                    holder.itemView.findViewById<RelativeLayout>(R.id.icon_back),
                    false
                )
            }
            Log.e("position 2 : ", "" + selectedPosition)
            val receipientDetail: PersonDetails = list[position]
            // remove takes out the first matching entry and does nothing if the mail is absent.
            recipientList.remove(receipientDetail.lMail)
        } else {
            holder.itemView.findViewById<RelativeLayout>(R.id.icon_front).visibility = View.GONE
            resetRotation(holder.itemView.findViewById<RelativeLayout>(R.id.icon_back))
            holder.itemView.findViewById<RelativeLayout>(R.id.icon_back).visibility = View.VISIBLE
            holder.itemView.findViewById<RelativeLayout>(R.id.icon_back).alpha = 1f
            holder.itemView.findViewById<ConstraintLayout>(R.id.rlRecipientRow)
                .setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            Log.e("position 3 : ", "" + selectedPosition)
        }
    }

    /**
     * Writes rotationY only when it is not already zero.
     */
    private fun resetRotation(view: View) {
        if (view.rotationY != 0.0f) {
            view.rotationY = 0.0f
        }
    }

    /**
     * Clears the flip record and the animationStarted flag. The selection and recipientList are
     * kept.
     */
    fun resetAnimationIndex() {
        this.animationStarted = false
        this.flippedPositions.clear()
    }

    /**
     * Applies the same toggle as a tap, keyed by pos, and then calls notifyItemChanged so that
     * onBindViewHolder runs again. Example: toggleSelection(3) adds key 3 and the rebind adds that
     * row's mail. Calling it again deletes key 3, and the rebind takes the deselected branch and
     * removes the mail.
     */
    fun toggleSelection(pos: Int) {
        this.selectedPosition = pos
        if (this.selectedItems[pos, false]) {
            this.selectedItems.delete(pos)
            this.flippedPositions.delete(pos)
            this.selectionActive = false
            Log.e("selected 1", "" + this.selectedItems.toString())
        } else {
            this.selectedItems.put(pos, true)
            this.flippedPositions.put(pos, true)
            this.selectionActive = true
            Log.e("selected 2", "" + this.selectedItems.toString())
        }
        this.notifyItemChanged(pos)
    }
}
