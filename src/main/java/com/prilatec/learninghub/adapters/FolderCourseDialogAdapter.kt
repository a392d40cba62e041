/*
 * Lists course AllFolder entries as single-line rows in the course_category_row_spinner layout and
 * reports the tapped folder and its position to FolderAdapterListener, mirroring the catalog
 * dialog adapter but for the coursedetails model.
 */
package com.prilatec.learninghub.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.coursedetails.AllFolder

class FolderCourseDialogAdapter(
    folderList: List<AllFolder>,
    private val folderAdapterListener: FolderAdapterListener
) : RecyclerView.Adapter<FolderCourseDialogAdapter.FolderCourseViewHolder>() {

    /**
     * Public and reassignable, and read on every count, bind and click; replacing it does not
     * refresh the rows unless the caller notifies the adapter.
     */
    var list = folderList


    inner class FolderCourseViewHolder(courseView: View) : RecyclerView.ViewHolder(courseView) {

    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: FolderCourseViewHolder, position: Int) {
        val folderItem = list[position]
        holder.itemView.findViewById<TextView>(R.id.courseCategoryTextView).text = folderItem.folderName

        // The click reads list at tap time using the position captured when the row was bound, so
        // it returns whatever entry sits at that index then.
        holder.itemView.setOnClickListener {
            folderAdapterListener.onFolderSelected(list[position], position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderCourseViewHolder {
        return FolderCourseViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.course_category_row_spinner, parent, false)
        )
    }

    interface FolderAdapterListener {
        fun onFolderSelected(item: AllFolder, position: Int)
    }
}
