/*
 * ItemTouchHelper callback for rows that can be swiped left. It paints a white background and a
 * centred delete icon in the space the row uncovers. The constructor loads the colour, the icon
 * and its size, and a clearing paint once; onChildDraw uses them on each frame of the swipe.
 * Dragging is off, and onSwiped is left to subclasses, which decide what removal does.
 */
package com.prilatec.learninghub.listeners

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.prilatec.learninghub.R

abstract class SwipeToDeleteCallback(context: Context) : ItemTouchHelper.Callback() {
    private var deleteDrawable: Drawable
    private var background: ColorDrawable
    private var backgroundColor: Int
    /**
     * Paint set to PorterDuff CLEAR, which erases pixels to transparent instead of painting a
     * colour.
     */
    private var clearPaint: Paint
    private var deleteHeight: Int
    private var deleteWidth: Int
    var context: Context
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        return false
    }

    private fun drawClearRect(
        c: Canvas, left: Float, top: Float, right: Float,
        bottom: Float
    ) {
        c.drawRect(
            left,
            top,
            right,
            bottom,
            clearPaint!!
        )
    }

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // No drag directions are enabled, and the only swipe direction is leftward.
        return makeMovementFlags(0, ItemTouchHelper.LEFT)
    }

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
        // The row must be swiped past 30% of its width to count as swiped; on a 1000 px row that
        // is 300 px.
        return 0.3f
    }

    override fun onChildDraw(
        c: Canvas, recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float,
        actionState: Int, isCurrentlyActive: Boolean
    ) {
        super.onChildDraw(
            c, recyclerView, viewHolder,
            dX, dY, actionState, isCurrentlyActive
        )
        val itemView = viewHolder.itemView
        val itemHeight = itemView.height
        // An offset of zero while no touch is active is treated as a cancelled swipe, so the
        // uncovered strip is erased instead of painted.
        val isCanceled = dX == 0f && !isCurrentlyActive
        if (isCanceled) {
            drawClearRect(
                c, itemView.right + dX,
                itemView.top.toFloat(), itemView.right.toFloat(),
                itemView.bottom.toFloat()
            )
        } else {
            // Draw the delete background
            background!!.color = backgroundColor
            // For a left swipe dX is negative, so the strip runs from right + dX to right; dX of
            // -300 on a row ending at 1080 gives 780 to 1080.
            background!!.setBounds(
                (itemView.right + dX).toInt(), itemView.top, itemView.right,
                itemView.bottom
            )
            background!!.draw(c)
            // Centres the icon vertically and uses the same gap as its right inset: a 200 px row
            // with a 48 px icon leaves 76 px above it and 76 px to its right.
            val deleteIconTop = itemView.top + (itemHeight - deleteHeight) / 2
            val deleteIconMargin = (itemHeight - deleteHeight) / 2
            val deleteIconLeft = itemView.right - deleteIconMargin - deleteWidth
            val deleteIconRight = itemView.right - deleteIconMargin
            val deleteIconBottom = deleteIconTop + deleteHeight

            deleteDrawable.setBounds(
                deleteIconLeft,
                deleteIconTop,
                deleteIconRight,
                deleteIconBottom
            )
            deleteDrawable.draw(c)
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    init {
        this.context = context
        background = ColorDrawable()
        backgroundColor = ContextCompat.getColor(context, R.color.white)
        clearPaint = Paint()
        clearPaint!!.setXfermode(PorterDuffXfermode(PorterDuff.Mode.CLEAR))
        // Throws if the drawable cannot be loaded; its intrinsic size sets the icon bounds used
        // while drawing.
        deleteDrawable = ContextCompat.getDrawable(context, R.drawable.ic_delete_new)!!
        deleteWidth = deleteDrawable.intrinsicWidth
        deleteHeight = deleteDrawable.intrinsicHeight
    }
}
