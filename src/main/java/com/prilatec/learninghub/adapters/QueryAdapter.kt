package com.prilatec.learninghub.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.querylist.QueryDetail
import com.prilatec.learninghub.utils.AppConstants

/**
 * Binds query rows and forwards row clicks to the listener. Row count and binding both read the
 * current query list.
 */
class QueryAdapter(
    private val context: Context, private val allQueries: ArrayList<QueryDetail>,
    private val queryAdapterListener: QueryAdapterListener
) : RecyclerView.Adapter<QueryAdapter.ViewHolder>() {
    /**
     * Starts as the same list object as the constructor list, so clearing one empties the other
     * until setQueryList swaps it.
     */
    private var queryList: ArrayList<QueryDetail> = allQueries

    private fun dispatchItemClick(adapter: QueryAdapter, queryItem: QueryDetail, position: Int, view: View) {
        adapter.queryAdapterListener.onQueryItemClicked(queryItem, position)
    }
    class ViewHolder(inflate: View) : RecyclerView.ViewHolder(inflate) {}

    /**
     * Each position gets its own view type, so a holder is never reused for a different position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Method to change the status of the query at the given position
     *
     * @param status = new status of the query, open or closed
     * @param position = position of the query in the list
     */
    fun changeQueryStatus(status: String, position: Int) {
        // Open is stored as "1" and anything else as "0". Nothing is redrawn here; the row shows
        // the change only when rebound.
        if (status == AppConstants.QUERY_OPEN)
            queryList[position].status = "1"
        else
            queryList[position].status = "0"
    }

    /**
     * Function to clear entire adapter list
     */
    fun clearItems() {
        // Clears in place, so the list object the caller passed in is emptied too.
        queryList.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_new_theme_queries_single_layout, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val queryMsgObj: QueryDetail = queryList[position]
        //date start
        val date = queryMsgObj.createdAt.toString().split(" ").toTypedArray()

        holder.itemView.findViewById<TextView>(R.id.txtQueryTitle).text = queryList[position].title
        holder.itemView.findViewById<TextView>(R.id.txtQueryDescription).text = queryList[position].courseName
        if (date.size >= 2) {
            holder.itemView.findViewById<TextView>(R.id.txtQueryDate).text = "${date[0]} | ${date[1]}"
        } else if (date.size >= 1) {
            holder.itemView.findViewById<TextView>(R.id.txtQueryDate).text = date[0]
        }
        // "1" (open) shows the unlock icon and colour; any other value shows the lock.
        if (queryList[position].status.equals("1")) {
            holder.itemView.findViewById<ImageView>(R.id.imgLockUnlock).setImageResource(R.drawable.ic_unlock)
            holder.itemView.findViewById<ImageView>(R.id.imgLockUnlock).background.setTint(
                ContextCompat.getColor(context, R.color.colorQueryUnLock)
            )
        } else {
            holder.itemView.findViewById<ImageView>(R.id.imgLockUnlock).setImageResource(R.drawable.ic_lock)
            holder.itemView.findViewById<ImageView>(R.id.imgLockUnlock).background.setTint(
                ContextCompat.getColor(context, R.color.colorQueryLock)
            )
        }

        // The listener receives the item and position captured at bind time.
        holder.itemView.setOnClickListener { view: View ->
            dispatchItemClick(this, queryMsgObj, position, view)
        }
    }

    override fun getItemCount(): Int {
        return queryList.size
    }

    interface QueryAdapterListener {
        fun onQueryItemClicked(queryItem: QueryDetail, position: Int)
    }

    /**
     * Method to replace the query list used for binding
     *
     * @param updatedList = new list of queries
     */
    fun setQueryList(updatedList: ArrayList<QueryDetail>) {
        queryList = updatedList
    }
}
