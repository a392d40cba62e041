package com.prilatec.learninghub.listeners

import androidx.recyclerview.widget.RecyclerView

/**
 * Listener for manual initiation of a drag.
 */
interface StartDragListener {
    /**
     * Lets a view holder ask for a drag to start on demand.
     */
    fun requestDrag(viewHolder: RecyclerView.ViewHolder)
}
