/*
 * Turns ItemTouchHelper's drag callbacks into calls on an ItemTouchHelperContract. onMove reports
 * each step of a drag as a from/to position pair, onSelectedChanged reports the row picked up, and
 * clearView reports the row let go. Rows can move only up or down. Selection and release reach the
 * contract only for DashboardWidgetsAdapter.ViewHolder rows.
 */
package com.prilatec.learninghub.listeners

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.adapters.DashboardWidgetsAdapter

/**
 * Vertical drag-to-reorder for the dashboard widget rows. Drags start from a row's handle
 * (ItemTouchHelper.startDrag), not from a long press; swiping is off.
 */
class ItemMoveCallback(private val adapter: ItemTouchHelperContract) : ItemTouchHelper.Callback() {

    interface ItemTouchHelperContract {
        fun onRowMoved(fromPosition: Int, toPosition: Int)
        fun onRowSelected(myViewHolder: DashboardWidgetsAdapter.ViewHolder)
        fun onRowClear(myViewHolder: DashboardWidgetsAdapter.ViewHolder)
    }

    override fun isLongPressDragEnabled(): Boolean = false

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Returning true tells ItemTouchHelper that the move happened. onRowMoved is where the
        // rows' data and adapter have to follow it.
        adapter.onRowMoved(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // This reports only the start of a drag. The idle state that ends a drag is handled by
        // clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder is DashboardWidgetsAdapter.ViewHolder) {
            adapter.onRowSelected(viewHolder)
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // This runs after super has reset the row's view, once the drag is over.
        if (viewHolder is DashboardWidgetsAdapter.ViewHolder) adapter.onRowClear(viewHolder)
    }
}
