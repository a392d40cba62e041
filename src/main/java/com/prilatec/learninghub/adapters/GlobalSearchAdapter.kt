/*
 * Shows global search hits as a list of rows, each with a name and an HTML-rendered description,
 * and opens a detail screen when a row is tapped. onCreateViewHolder inflates
 * item_global_search_layout, and onBindViewHolder fills it from the result at that position and
 * installs a click listener that builds an Intent. The target activity depends on two fields of
 * the result, type and redirectTo, and the result's id goes to that activity as a string extra.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.catalog.views.CatalogDetailsActivity
import com.prilatec.learninghub.learningpath.view.CatalogLearningPathDetailActivity
import com.prilatec.learninghub.learningpath.view.LearningPathDetailActivity
import com.prilatec.learninghub.models.globalsearch.GlobalSearchResult
import com.prilatec.learninghub.mycourses.views.CourseDetailsActivity
import java.util.ArrayList

class GlobalSearchAdapter(
    var context: Context,
    var globalSearchResultList: ArrayList<GlobalSearchResult>
) : RecyclerView.Adapter<GlobalSearchAdapter.GlobalSearchViewHolder>() {

    override fun getItemCount(): Int {
        return globalSearchResultList.size
    }

    override fun onBindViewHolder(holder: GlobalSearchViewHolder, position: Int) {
        val globalSearchResult = globalSearchResultList[position]
        holder.itemView.findViewById<TextView>(R.id.txtCourseName).text = globalSearchResult.name
        // The description is parsed as HTML and shown as styled text rather than raw tags.
        holder.itemView.findViewById<TextView>(R.id.txtCourseDescription).text =
            HtmlCompat.fromHtml(globalSearchResult.description, HtmlCompat.FROM_HTML_MODE_LEGACY)

        holder.itemView.setOnClickListener {

            // Two checks pick the screen. Type "3" leads to a learning path activity and any other
            // type to a course activity. A redirectTo of exactly "My Courses" picks
            // LearningPathDetailActivity or CourseDetailsActivity, and anything else picks the
            // Catalog activity. For example, type "1" with redirectTo "Catalog" opens
            // CatalogDetailsActivity.
            val intent = Intent(
                context, if (globalSearchResult.type == "3") {
                    if (globalSearchResult.redirectTo == "My Courses") {
                        LearningPathDetailActivity::class.java
                    } else {
                        CatalogLearningPathDetailActivity::class.java
                    }
                } else {
                    if (globalSearchResult.redirectTo == "My Courses") {
                        CourseDetailsActivity::class.java
                    } else {
                        CatalogDetailsActivity::class.java
                    }
                }
            )

            // The id is always sent as a String under "courseId", and "course state" is "enrolled"
            // for all four targets.
            intent.putExtra("courseId", "${globalSearchResult.id}")
            intent.putExtra("course state", "enrolled")
            context.startActivity(intent)
        }
    }

    class GlobalSearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): GlobalSearchViewHolder {
        return GlobalSearchViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_global_search_layout, parent, false)
        )
    }

}
