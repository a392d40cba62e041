/*
 * Lays out chip labels left to right, wrapping onto new rows. setChipList rebuilds every child
 * from scratch. onMeasure and onLayout each walk the visible children with the same wrapping rule:
 * they share the gap and differ only in the width they wrap against. A change to the rule in one
 * must be made in the other, or chips are placed outside the measured size.
 */
package com.prilatec.learninghub.components.chipview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * Shows each chip's text in a rounded label, laid out left to right and wrapped onto new rows.
 */
class ChipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    /**
     * The same gap separates chips in a row and rows from each other.
     */
    private val gap = (6 * density).toInt()

    /**
     * Previous chips are dropped. Each chip becomes a grey pill TextView with 10dp side padding,
     * 4dp top and bottom padding and a 16dp corner radius.
     */
    fun setChipList(chips: List<Chip>) {
        removeAllViews()
        for (chip in chips) {
            addView(TextView(context).apply {
                text = chip.text
                setTextColor(Color.DKGRAY)
                val h = (10 * density).toInt()
                val v = (4 * density).toInt()
                setPadding(h, v, h, v)
                background = GradientDrawable().apply {
                    cornerRadius = 16 * density
                    setColor(Color.rgb(0xE0, 0xE0, 0xE0))
                }
            })
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // An UNSPECIFIED width sets no limit, so every chip goes on one row.
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec).let {
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else it
        } - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        var usedWidth = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // Wrapping only when x > 0 puts a chip wider than the row alone on its own row. No
            // empty row is left before it.
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += rowHeight + gap
                rowHeight = 0
            }
            x += child.measuredWidth + gap
            // x carries a trailing gap after each chip, and usedWidth removes it. With chips 100
            // and 80 px wide and a 12 px gap, x goes 112 then 204, and usedWidth ends at 192.
            usedWidth = maxOf(usedWidth, x - gap)
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        // resolveSize keeps the result within an EXACTLY or AT_MOST limit from the parent.
        setMeasuredDimension(
            resolveSize(usedWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(y + rowHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Wrapping here uses the width actually assigned. It matches onMeasure only when that
        // width equals the one measured against.
        val maxWidth = r - l - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += rowHeight + gap
                rowHeight = 0
            }
            val left = paddingLeft + x
            val top = paddingTop + y
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            x += child.measuredWidth + gap
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
    }
}
