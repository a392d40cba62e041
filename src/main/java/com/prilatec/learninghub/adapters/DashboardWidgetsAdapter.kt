/*
 * Binds the caller's list of dashboard widget settings to rows with an on/off switch and a move
 * handle. onBindViewHolder reads each widget's isCorrect to set the switch and its tint, then
 * attaches a listener that writes changes back into that widget. The handle either opens a dialog
 * on the hosting SettingsActivity or starts a drag through StartDragListener, depending on
 * isActivity. During a drag, ItemMoveCallback's contract calls onRowMoved, which shifts the
 * element through the list by adjacent swaps and then notifies the RecyclerView.
 */
package com.prilatec.learninghub.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R
import com.prilatec.learninghub.listeners.ItemMoveCallback
import com.prilatec.learninghub.listeners.StartDragListener
import com.prilatec.learninghub.models.getsettings.DashboardWidget
import com.prilatec.learninghub.settings.views.SettingsActivity
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import java.util.Collections

/**
 * Rows for dashboard widgets. Toggling a switch changes isCorrect on the DashboardWidget objects
 * in widgetList, and dragging reorders that same list, so the caller reads the final order and
 * on/off state from the list it passed in.
 */
class DashboardWidgetsAdapter(
    private val widgetList: ArrayList<DashboardWidget>,
    private val mStartDragListener: StartDragListener,
    private val isActivity: Boolean,
    val context: Context,) :
    RecyclerView.Adapter<DashboardWidgetsAdapter.ViewHolder>(),
    ItemMoveCallback.ItemTouchHelperContract {

    private var itemTouchHelper: ItemTouchHelper? = null
    private var brandColor = 0

    init {
        // Read once when the adapter is built, so a later change to
        // SharedPreferenceUtil.brandColor only shows up in a new adapter.
        brandColor = SharedPreferenceUtil.brandColor
    }

    override fun getItemCount(): Int {
        println("getItemCount " + " " + widgetList.size)
        return widgetList.size
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val widget = widgetList[position]
        viewHolder.itemView.findViewById<TextView>(R.id.tvWidgetTitle).text = widget.widget_name.toString()
        // A recycled holder still carries the previous row's listener, so it is cleared first;
        // otherwise setting isChecked below would fire it and write isCorrect on a different
        // widget.
        viewHolder.itemView.findViewById<Switch>(R.id.ivViewImage).setOnCheckedChangeListener(null)
        // Only the exact value 1 counts as on; null, 0 or any other number is shown as off with
        // black tints.
        if (widget.isCorrect!=null && widget.isCorrect == 1) {
            viewHolder.itemView.findViewById<Switch>(R.id.ivViewImage).trackTintList = ColorStateList.valueOf(brandColor)
            viewHolder.itemView.findViewById<Switch>(R.id.ivViewImage).thumbTintList = ColorStateList.valueOf(brandColor)
            viewHolder.itemView.findViewById<Switch>(R.id.ivViewImage).isChecked = true
        } else {
            viewHolder.itemView.findViewById<Switch>(R.id.ivViewImage).trackTintList = ColorStateList.valueOf(
                ContextCompat.getColor(context,
                R.color.black))
            viewHolder.itemView.findViewById<Switch>(R.id.ivViewImage).thumbTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                        context,
                        R.color.black
                    )
            )
            viewHolder.itemView.findViewById<Switch>(R.id.ivViewImage).isChecked = false
        }
        println("onBindViewHolder is called $itemTouchHelper")
        // The listener sets isCorrect to 1 or 0 from the new checked state. It restyles the
        // switch directly and does not notify the adapter.
        viewHolder.itemView.findViewById<Switch>(R.id.ivViewImage).setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                widget.isCorrect = 0
                viewHolder.itemView.findViewById<Switch>(R.id.ivViewImage).isChecked = false
                viewHolder.itemView.findViewById<Switch>(R.id.ivViewImage).trackTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(context,
                    R.color.black))
                viewHolder.itemView.findViewById<Switch>(R.id.ivViewImage).thumbTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                            context,
                            R.color.black
                        )
                )
            } else {
                widget.isCorrect = 1
                viewHolder.itemView.findViewById<Switch>(R.id.ivViewImage).trackTintList = ColorStateList.valueOf(brandColor)
                viewHolder.itemView.findViewById<Switch>(R.id.ivViewImage).thumbTintList = ColorStateList.valueOf(brandColor)
                viewHolder.itemView.findViewById<Switch>(R.id.ivViewImage).isChecked = true
            }
        }
        // When isActivity is true, the context must be a SettingsActivity, or the cast in the
        // click handler throws ClassCastException.
        if (isActivity) {
            viewHolder.itemView.findViewById<ImageView>(R.id.ivMoveItem).setOnClickListener {
                (context as SettingsActivity).showDialogForWidgets()
            }
        } else {
            // The drag is requested as the finger goes down on the handle, not after a long press
            // on the row.
            viewHolder.itemView.findViewById<ImageView>(R.id.ivMoveItem).setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    mStartDragListener.requestDrag(viewHolder)
                }
                // Returning false leaves the event unconsumed, so other handlers of the handle
                // still receive it.
                return@setOnTouchListener false
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_dashboard_widgets_new_theme, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Moves one element to toPosition and shifts the elements between by one place. Example with
     * [A,B,C,D], from 1 to 3: swap(1,2) gives [A,C,B,D], then swap(2,3) gives [A,C,D,B]. From 3 to
     * 1 the swaps run (3,2), then (2,1).
     */
    override fun onRowMoved(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(widgetList, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(widgetList, i, i - 1)
            }
        }
        /**
         * Called after the list has changed, so the RecyclerView's positions match widgetList when
         * it animates the move.
         */
        notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * No visual change is made when a drag starts or ends.
     */
    override fun onRowSelected(myViewHolder: ViewHolder) {}

    override fun onRowClear(myViewHolder: ViewHolder) {}

}
