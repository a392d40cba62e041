/*
 * Renders navigation rows, each with a NavigationModel's icon and heading, left padding derived
 * from the model, colours chosen by the saved theme mode, and a brand-coloured highlight when the
 * heading matches the tab saved in SharedPreferenceUtil. A tap saves the heading as the selected
 * tab for five labelled sections only, highlights the tapped row at once and reports its position
 * to NavigationItemClickListener. context and labelMap are filled in onCreateViewHolder, and
 * binding relies on that, which holds because RecyclerView creates a holder before binding it.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.NavigationModel
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import com.prilatec.learninghub.utils.brandColor

class NavigationAdapter(
    private val arrNavigationModel: ArrayList<NavigationModel>,
    private val navigationItemClickListener: NavigationItemClickListener
) : RecyclerView.Adapter<NavigationAdapter.ViewHolder>() {

    /**
     * These are lateinit, so reading context or labelMap before the first onCreateViewHolder
     * throws.
     */
    lateinit var context: Context
    lateinit var selectableBackground: Drawable
    lateinit var labelMap: HashMap<String, String>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.single_navigation_item, parent, false)

        context = parent.context
        // The label map is reloaded for each holder created; the click handler compares headings
        // against its values.
        labelMap = Utils.getLabelMap(context)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrNavigationModel.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = arrNavigationModel[position]
        // A padding of 64 is used as is; any other value is added to 64, so 0 gives 64 and 16
        // gives 80.
        val paddingLeftSize = if (model.padding == 64) model.padding else 64 + model.padding
        // The text offset works the same way around 8: 8 stays 8, 0 gives 8 and 24 gives 32.
        val paddingLeftSizeForText =
            if (model.paddingText == 8) model.paddingText else 8 + model.paddingText

        holder.itemView.findViewById<ImageView>(R.id.ivNavigation).setPadding(paddingLeftSize, 0, 0, 0)
        holder.itemView.findViewById<TextView>(R.id.tvNavigation).setPadding(paddingLeftSizeForText, 0, 0, 0)

        // The theme mode is read on every bind, so a change shows only on rows bound afterwards.
        if (SharedPreferenceUtil.getThemeMode() == "dark_mode") {
            holder.itemView.findViewById<TextView>(R.id.tvNavigation).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorDarkThemeTextColor
                )
            )

            holder.itemView.findViewById<ImageView>(R.id.ivNavigation).setImageTintList(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.colorDarkThemeTextColor
                    )
                )
            )
        } else {
            holder.itemView.findViewById<TextView>(R.id.tvNavigation).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorLightThemeTextColor
                )
            )

            holder.itemView.findViewById<ImageView>(R.id.ivNavigation).setImageTintList(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        R.color.colorLightThemeTextColor
                    )
                )
            )
        }

        // This block runs after the theme block. Its branches set the text colour and the icon
        // tint (for an unselected row, only in light mode), so these are the colours the row ends with.
        if (SharedPreferenceUtil.getSelectedTab() == model.heading) {
            // The background must be set before tinting, because setBackgroundResource replaces
            // the drawable that setTint then acts on.
            holder.itemView.findViewById<ConstraintLayout>(R.id.rowLayout).setBackgroundResource(R.drawable.selected_navigation_item_background)
            holder.itemView.findViewById<ConstraintLayout>(R.id.rowLayout).background.setTint(brandColor)
            holder.itemView.findViewById<ImageView>(R.id.ivNavigation).setImageTintList(
                ColorStateList.valueOf(
                    Color.WHITE
                )
            )
            holder.itemView.findViewById<TextView>(R.id.tvNavigation).setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
            // Clearing the background matters because holders are recycled; a holder reused from
            // the selected row would otherwise keep its highlight.
            holder.itemView.findViewById<ConstraintLayout>(R.id.rowLayout).setBackgroundResource(0)
            // In dark mode the colours set by the theme block above are left as they are.
            if (SharedPreferenceUtil.getThemeMode() != "dark_mode") {
            holder.itemView.findViewById<TextView>(R.id.tvNavigation).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorLightThemeTextColor
                )
            )

            holder.itemView.findViewById<ImageView>(R.id.ivNavigation).setImageTintList(
                ColorStateList.valueOf(
                    ContextCompat.getColor(context, R.color.attach_file_background)
                )
            )
            }
        }


        holder.itemView.findViewById<ConstraintLayout>(R.id.rowLayout).setOnClickListener {
            // Only these five sections stay selected across binds; any other tap stores an empty
            // string, so no row with a non-empty heading matches on the next bind.
            if (model.heading == labelMap["knowledge_repository"].toString() || model.heading == labelMap["my_queries"].toString() || model.heading == labelMap["my_team"].toString() ||
                model.heading == labelMap["course_requests"].toString() || model.heading == labelMap["reports"].toString()){
                SharedPreferenceUtil.saveSelectedTab(model.heading)
            }else{
                SharedPreferenceUtil.saveSelectedTab("")
            }


            // Only the tapped row is highlighted here; other rows, including one highlighted
            // before, change only when they are rebound.
            holder.itemView.findViewById<ConstraintLayout>(R.id.rowLayout).setBackgroundResource(R.drawable.selected_navigation_item_background)

            holder.itemView.findViewById<ConstraintLayout>(R.id.rowLayout).background.setTint(brandColor)
            holder.itemView.findViewById<ImageView>(R.id.ivNavigation).setImageTintList(
                ColorStateList.valueOf(
                    Color.WHITE
                )
            )
            holder.itemView.findViewById<TextView>(R.id.tvNavigation).setTextColor(ContextCompat.getColor(context, R.color.white))
            // The listener runs after the selected tab is saved and the row is highlighted, so it
            // sees the new selection in SharedPreferenceUtil.
            navigationItemClickListener.onNavigationItemSelected(position)
        }

        holder.itemView.findViewById<ImageView>(R.id.ivNavigation).setImageResource(model.image)
        holder.itemView.findViewById<TextView>(R.id.tvNavigation).setText(model.heading)

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Tagging the item view with its holder lets code that has only the view get the
            // holder back.
            itemView.tag = this
        }
    }

    interface NavigationItemClickListener {
        /**
         * Receives the adapter position of the tapped row, as captured when it was bound.
         */
        fun onNavigationItemSelected(position: Int)
    }
}
