/*
 * Fills a dashboard grid from a list of strings. Each string is either a short numeric code or an
 * image URL. A code of one character selects a built-in icon and a label from labelMap, and the
 * icon is tinted with the brand colour. Any longer string is treated as a URL and loaded into a
 * logo view with Glide. Tapping the card passes the raw string back through
 * DashboardGridAdapterClickListener.
 */
package com.prilatec.learninghub.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.prilatec.learninghub.R
import com.prilatec.learninghub.utils.GlideImageHelper
import com.prilatec.learninghub.utils.SharedPreferenceUtil

class DashBoardGridAdapter(
    private val context: Context, private val labelMap: HashMap<String, String>,
    private val dashboardWidgets: List<String>,
    private val onClickListener: DashboardGridAdapterClickListener
) :
    RecyclerView.Adapter<DashBoardGridAdapter.MyViewHolder>() {

    private var parentContext: Context? = null

    /**
     * Receives the widget string exactly as it appears in dashboardWidgets, for example "3" for
     * upcoming courses.
     */
    interface DashboardGridAdapterClickListener {
        fun onDashboardWidgetClicked(dashboardWidget: String)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return dashboardWidgets.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // Index 0 is an empty placeholder, so codes 1 to 5 line up with both arrays. A key missing
        // from labelMap shows as the text "null", because toString is called on a null String?.
        val dashboardWidgetLabels =
            arrayOf(
                "",
                labelMap["my_courses"].toString(),
                labelMap["my_progress"].toString(),
                labelMap["upcoming_courses"].toString(),
                labelMap["my_leaderboard"].toString(),
                labelMap["announcement"].toString()
            )


        // Entry 0 is null, so a code of "0" fails on the !! below. Codes above 5 go past the end
        // of both arrays.
        val dashWidgetImages = arrayOf(
            null,
            R.drawable.courses_logo,
            R.drawable.my_progress_logo,
            R.drawable.upcoming_course_logo,
            R.drawable.leaderboard_logo,
            R.drawable.announcement_logo
        )

        // Strings shorter than two characters are codes. Everything else goes to Glide as a URL.
        if(dashboardWidgets[position].length<2) {
            holder.itemView.findViewById<CardView>(R.id.cardView).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.ivLogoDashboard).visibility = View.GONE

            // This local hides the adapter position inside this block. For an entry "4" at adapter
            // position 0, it indexes the leaderboard icon and the my_leaderboard label. A
            // non-digit character throws NumberFormatException.
            val position = Integer.parseInt(dashboardWidgets[position])
            holder.itemView.findViewById<ImageView>(R.id.ivMenu)
                .setImageResource(dashWidgetImages[position]!!)
            holder.itemView.findViewById<TextView>(R.id.tvMenuName).text =
                dashboardWidgetLabels[position]
            // SRC_IN replaces the icon's colour with the brand colour and keeps the icon's alpha
            // as its shape.
            holder.itemView.findViewById<ImageView>(R.id.ivMenu).setColorFilter(
                SharedPreferenceUtil.getBrandColor(),
                PorterDuff.Mode.SRC_IN
            )
        } else {
            holder.itemView.findViewById<CardView>(R.id.cardView).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.ivLogoDashboard).visibility = View.VISIBLE
                // The gray colour resource is passed as both defaults to the helper, which builds
                // the placeholder and error options.
                Glide.with(context)
                    .applyDefaultRequestOptions(
                        GlideImageHelper.instance.getDefaultRequestOptions(
                            R.color.colorGrayBg, R.color.colorGrayBg
                        )
                    )
                    .load(dashboardWidgets[position]).transition(
                        DrawableTransitionOptions.withCrossFade()
                    ).into(holder.itemView.findViewById<ImageView>(R.id.ivLogoDashboard))

        }

        // Outside the if block, position is the adapter position again. The listener sits on the
        // card, which is GONE for URL entries, so only code entries can be tapped.
        holder.itemView.findViewById<CardView>(R.id.cardView).setOnClickListener { view ->
            onClickListener.onDashboardWidgetClicked(dashboardWidgets[position]) }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.row_dashboard, parent, false)
        parentContext = parent.context
        return MyViewHolder(itemView)
    }


}
