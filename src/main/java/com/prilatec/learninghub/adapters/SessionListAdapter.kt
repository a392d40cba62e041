/*
 * Shows a flat list of sessions in which each row has a date header and a nested list holding just
 * that row's session. Taps in the nested list are passed on to the listener given at construction.
 */
package com.prilatec.learninghub.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.SessionListDetailModel

class SessionListAdapter(
    private val context: Context,
    arrSessionList: ArrayList<SessionListDetailModel>,
    private val sessionAdapterListener: SessionAdapterListener1
) : RecyclerView.Adapter<SessionListAdapter.ViewHolder>() {

    /**
     * Holds the passed list itself rather than a copy, so changes made to it by the caller appear
     * here once the adapter is notified.
     */
    private var sessionList = arrSessionList
    private val recycledViewPool = RecyclerView.RecycledViewPool()

    override fun getItemCount(): Int {
        return sessionList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Returning the position as the view type gives each row its own type, so a holder created
        // for one position is never rebound at another. onCreateViewHolder ignores the type, so
        // all rows still share one layout.
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_new_theme_parent_session_list, parent, false)
        return ViewHolder(view)

    }

    @SuppressLint("WrongConstant")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val txtGroupSessionName = holder.itemView?.findViewById<TextView>(R.id.dateTextView)
        // The header shows the session's date, not its name.
        txtGroupSessionName?.text = sessionList.get(position).sessionDate

        val context = holder.itemView?.findViewById<RecyclerView>(R.id.sessionChildRecyclerView)?.context
        val objLinearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        holder.itemView?.findViewById<RecyclerView>(R.id.sessionChildRecyclerView)?.let {
            it.layoutManager = objLinearLayoutManager
            // The nested adapter receives only this row's session, and hands its taps on.
            it.adapter = SessionListChildAdapter(
                mutableListOf(sessionList[position]),
                object : SessionListChildAdapter.SessionAdapterChildListener1 {
                    override fun onChildSessionSelected(queryItem: SessionListDetailModel, position: Int) {
                        sessionAdapterListener.onChildSessionSelected(queryItem, position)
                    }
                }
            )
            // One pool is shared by every row's nested list, so their row views can be reused
            // across rows.
            it.setRecycledViewPool(recycledViewPool)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    interface SessionAdapterListener1 {
        fun onChildSessionSelected(sessionModel: SessionListDetailModel, childIndex: Int)

    }
}
