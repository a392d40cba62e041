/*
 * Lists catalog AllFolder entries as single-line rows in the course_category_row_spinner layout
 * and reports the tapped folder, together with its position, to FolderAdapterListener.
 */
package com.prilatec.learninghub.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.catalogdetails.AllFolder

class FolderCatalogDialogAdapter(folderList : List<AllFolder>,private val folderAdapterListener : FolderAdapterListener) : RecyclerView.Adapter<FolderCatalogDialogAdapter.FolderViewHolder>(){

    /**
     * Public and reassignable, and read on every count, bind and click; a caller that replaces it
     * must notify the adapter itself.
     */
    var list = folderList


    inner class FolderViewHolder(courseView : View) : RecyclerView.ViewHolder(courseView){

    }
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        val folderItem = list[position]
        holder.itemView.findViewById<TextView>(R.id.courseCategoryTextView).text = folderItem.folderName

        // The click reads list at tap time using the position captured at bind time, so it returns
        // whatever entry sits at that index then.
        holder.itemView.setOnClickListener {
            folderAdapterListener.onFolderSelected(list[position],position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder {
        return FolderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.course_category_row_spinner,parent,false))
    }

    interface FolderAdapterListener{
        fun onFolderSelected(item : AllFolder, position : Int)
    }


}
