/*
 * Shows session groups as an expandable list in which each group row embeds a nested list of that
 * group's sessions, and each child row shows one session in one of two layouts. The child layout
 * comes from a shared-preference flag read on every call, so all children share one layout at a
 * time. For that reason isChild, isGroup and onCreateChildViewHolder must recognise the same
 * constants. Taps from the nested lists and from the child rows both go to the one
 * SessionAdapterListener passed in.
 */
package com.prilatec.learninghub.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.SessionListDetailModel
import com.prilatec.learninghub.models.SessionParent
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.thoughtbot.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

class SessionAdapter(private val context: Context, groups: MutableList<SessionParent>, private val sessionAdapterListener: SessionAdapterListener) :
    MultiTypeExpandableRecyclerViewAdapter<SessionAdapter.FolderViewHolder, ChildViewHolder>(groups) {

    /**
     * Shared by every group's nested session list, so row views scrolled out of one nested list
     * can be reused by another.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()

    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): FolderViewHolder {
        val rowItem =
            LayoutInflater.from(parent!!.context).inflate(R.layout.row_new_theme_parent_session_list, parent, false)
        return FolderViewHolder(rowItem)

    }

    override fun getChildViewType(position: Int, group: ExpandableGroup<*>?, childIndex: Int): Int {
        // With the flag at "1" every child gets the date layout (12), and any other value gives
        // the name layout (11), whatever the group or child index.
        return if (SharedPreferenceUtil.getSessionNameOptionalFlag() == "1") {
            WeekdayDate
        } else {
            WeekdayName
        }
    }

    /**
     * Only the two child types count as children; the group type 2 and any other value do not.
     */
    override fun isChild(viewType: Int): Boolean {
        return when (viewType) {
            WeekdayName, WeekdayDate -> {
                true
            }
            else -> {
                false
            }
        }
    }

    override fun isGroup(viewType: Int): Boolean {
        // Only type 2 counts as a group, so Weekday has to equal the view type the base adapter
        // gives group rows.
        return viewType == Weekday
    }

    @SuppressLint("WrongConstant")
    override fun onBindGroupViewHolder(holder: FolderViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?) {
        val txtGroupSessionName = holder!!.itemView.findViewById<TextView>(R.id.dateTextView)
        val objSessionParent = group as SessionParent
        txtGroupSessionName?.text = objSessionParent.title
        // Stores the group's flat position on the model at bind time; it goes stale when a group
        // above this one expands or collapses, until this row is bound again.
        objSessionParent.position = flatPosition

        // The model's expanded flag, not the holder, decides the arrow icon and whether the nested
        // list is visible.
        val expand = objSessionParent.isExpanded
        holder.collapse()
        if (expand) {
            holder.itemView.findViewById<ImageView>(R.id.dropDownArrow)
                ?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_uparrow))
            holder.itemView.findViewById<RecyclerView>(R.id.sessionChildRecyclerView)?.visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.dropDownArrow)
                ?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_downarrow))
            holder.itemView.findViewById<RecyclerView>(R.id.sessionChildRecyclerView)?.visibility = View.GONE
        }

        val context = holder.itemView.findViewById<RecyclerView>(R.id.sessionChildRecyclerView)?.context
        val objLinearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // A new SessionListChildAdapter over this group's items is built on every bind, and it
        // passes each tap and its reported position on to the adapter's listener.
        holder.itemView.findViewById<RecyclerView>(R.id.sessionChildRecyclerView)?.let {
            it.setLayoutManager(objLinearLayoutManager)
            it.adapter = SessionListChildAdapter(
                objSessionParent.items,
                object : SessionListChildAdapter.SessionAdapterChildListener1 {
                    override fun onChildSessionSelected(queryItem: SessionListDetailModel, position: Int) {
                        sessionAdapterListener.onChildSessionSelected(queryItem, position)
                    }
                }
            )
            it.setRecycledViewPool(recycledViewPool)

        }
    }

    override fun onBindChildViewHolder(holder: ChildViewHolder?, flatPosition: Int, group: ExpandableGroup<*>?, childIndex: Int) {
        val objSessionParent = group as SessionParent
        // childIndex must be below items.size, and the item must be a SessionListDetailModel, or
        // the cast throws.
        val objSessionDetailListModel = objSessionParent.items[childIndex] as SessionListDetailModel

        val location = context.getDrawable(R.drawable.ic_location)
        // SRC_IN tints the icon with colorPrimaryDark while keeping its shape; both icons serve
        // only as the leading icon of the location or time text.
        location?.setColorFilter(PorterDuffColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN));

        val date = context.getDrawable(R.drawable.ic_date_calendar)
        date?.setColorFilter(PorterDuffColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN));

        when (getItemViewType(flatPosition)) {

            WeekdayName -> {

                val constraintSet = ConstraintSet()
                (holder as SessionNameViewHolder?)?.apply {
                    itemView.findViewById<TextView>(R.id.sessionTitleTextView)?.text = objSessionDetailListModel.name
                    itemView.findViewById<TextView>(R.id.fromDateTextView)?.text = objSessionDetailListModel.sessionDate
                    itemView.findViewById<ConstraintLayout>(R.id.rowChildSessionNameLayout)?.visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.fromDateTextView)?.visibility = View.GONE
                    // Location takes priority and gets the location icon on the left. Without a
                    // location, a non-empty start time gets the date icon on the start side. If
                    // both are empty, txtLocation keeps the text and icon from its last bind.
                    if(objSessionDetailListModel.location.isNullOrEmpty()){
                        if(objSessionDetailListModel.sessionStartTime.length>0) {
                            itemView.findViewById<TextView>(R.id.txtLocation)?.text =
                                objSessionDetailListModel.sessionStartTime
                            itemView.findViewById<TextView>(R.id.txtLocation)
                                .setCompoundDrawablesRelativeWithIntrinsicBounds(date, null, null, null)
                        }
                    }else{
                        itemView.findViewById<TextView>(R.id.txtLocation)?.text =
                            objSessionDetailListModel.location
                        itemView.findViewById<TextView>(R.id.txtLocation)
                            .setCompoundDrawablesWithIntrinsicBounds(location, null, null, null)

                    }

                    val parent_layout = itemView.findViewById<ConstraintLayout>(R.id.rowChildSessionNameLayout)
                    // clone copies the layout's current constraints, so applyTo changes only these
                    // three: txtLocation sits 8 below the title, starts where the title starts,
                    // and ends 8 above the parent's bottom.
                    constraintSet.clone(parent_layout)
                    constraintSet.connect(R.id.txtLocation, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 8)
                    constraintSet.connect(R.id.txtLocation, ConstraintSet.START, R.id.sessionTitleTextView, ConstraintSet.START, 0)
                    constraintSet.connect(R.id.txtLocation, ConstraintSet.TOP, R.id.sessionTitleTextView, ConstraintSet.BOTTOM, 8)

                    constraintSet.applyTo(parent_layout)

                }
            }

            WeekdayDate -> {
                (holder as SessionDateViewHolder?)?.apply {
                    itemView.findViewById<TextView>(R.id.txtSessionDate)?.text = objSessionDetailListModel.sessionDate
                    itemView.findViewById<TextView>(R.id.txtSessionName)?.text = objSessionDetailListModel.name
                    itemView.findViewById<CardView>(R.id.sessionDetailListCardView)?.visibility = View.GONE

                    // Same choice as in the name layout, except that without a location the start
                    // time is written even when empty, so txtSessionTime is reset on every bind.
                    if(objSessionDetailListModel.location.isNullOrEmpty()){
                        itemView.findViewById<TextView>(R.id.txtSessionTime)?.text = objSessionDetailListModel.sessionStartTime
                        itemView.findViewById<TextView>(R.id.txtSessionTime)
                            .setCompoundDrawablesRelativeWithIntrinsicBounds(date, null, null, null)
                    }else{
                        itemView.findViewById<TextView>(R.id.txtSessionTime)?.text = objSessionDetailListModel.location
                        itemView.findViewById<TextView>(R.id.txtSessionTime)
                            .setCompoundDrawablesWithIntrinsicBounds(location, null, null, null)
                    }
                }
            }
            else -> {
                // Other types bind nothing, though the click listener below is still set.
                null
            }
        }

        // Reports the session with its index inside its group, not its flat position in the list.
        holder!!.itemView.setOnClickListener {
            sessionAdapterListener.onChildSessionSelected(objSessionDetailListModel, childIndex)
        }
    }

    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): ChildViewHolder? {
        // Any type other than the two child types yields a null holder.
        return when (viewType) {
            WeekdayName -> {
                val rowItem =
                    LayoutInflater.from(parent?.context).inflate(R.layout.row_session_name_child, parent, false)
                return SessionNameViewHolder(rowItem)
            }

            WeekdayDate -> {
                val rowItem =
                    LayoutInflater.from(parent?.context)
                        .inflate(R.layout.row_new_theme_session_date_child, parent, false)
                return SessionDateViewHolder(rowItem)
            }

            else -> {
                null
            }
        }
    }

    class FolderViewHolder(itemView: View?) : GroupViewHolder(itemView)

    class SessionNameViewHolder(itemView: View?) : ChildViewHolder(itemView) {
    }

    class SessionDateViewHolder(itemView: View?) : ChildViewHolder(itemView) {
    }

    /**
     * positionStart is the flat index of the expanded group's first child, so positionStart - 1 is
     * that group and is skipped. Every other row is scanned from the last down, and the expanded
     * state of each group row is queried.
     */
    override fun onGroupExpanded(positionStart: Int, itemCount: Int) {
        super.onGroupExpanded(positionStart, itemCount)
        for (i in this.itemCount - 1 downTo 0) {
            if (i != positionStart - 1) {
                val viewTypeItem = getItemViewType(i)
                if (viewTypeItem == Weekday) {
                    isGroupExpanded(i)
                }
            }
        }
    }

    companion object {
        /**
         * The three values must stay distinct, since isChild and isGroup tell rows apart by these
         * values alone.
         */
        const val WeekdayName: Int = 11
        const val WeekdayDate: Int = 12
        const val Weekday: Int = 2
    }

    /**
     * Implemented by the host to receive the tapped session and the index reported by the row or
     * nested list that was tapped.
     */
    interface SessionAdapterListener {
        fun onChildSessionSelected(sessionModel: SessionListDetailModel, childIndex: Int)

    }
}
