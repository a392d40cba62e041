/*
 * Draws a donut chart in which each data point becomes a filled arc sized by its share of 360
 * degrees, with a center circle painted over the middle. The setters replace the data, the slice
 * colors or the center color and then call refreshChart to schedule a redraw. onDraw recomputes
 * the angles from the current data on every pass.
 */
package com.prilatec.learninghub.components

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat

class PieChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var mSliceBounds: RectF? = null
    private var mSlicePaint = Paint()
    private var mCenterPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mSliceColors = intArrayOf(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW)
    private var mDataPoints = FloatArray(0)

    init {
        this.mSlicePaint.isAntiAlias = true
        this.mSlicePaint.isDither = true
        this.mSlicePaint.style = Paint.Style.FILL

        this.mCenterPaint.color = Color.WHITE
        this.mCenterPaint.style = Paint.Style.FILL
    }

    private fun refreshChart() {
        invalidate()
        requestLayout()
    }

    private fun calculateSweepAngles(): FloatArray {
        val sweepAngles = FloatArray(mDataPoints.size)
        for (i in sweepAngles.indices) {
            // Each pass fills from index i to the end, and later passes overwrite that tail, so
            // entry i ends up holding its own share; for data [1, 3] the total is 4, giving [90,
            // 270].
            sweepAngles.fill(mDataPoints[i] / total * 360, i, mDataPoints.size)
        }
        return sweepAngles
    }

    // Method to get the total
    val total: Float
        get() {
            var total = 0f
            for (i in mDataPoints.indices) {
                total += mDataPoints[i]
            }
            return total
        }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Slices are drawn inside a width-by-width square, starting at 0 degrees (three o'clock)
        // and moving clockwise by each sweep in turn.
        mSliceBounds = RectF(0f, 0f, this.width.toFloat(), this.width.toFloat())
        val sweepAngles = calculateSweepAngles()
        var startAngle = 0f
        for (i in sweepAngles.indices) {
            // Entries are resolved color values, one per data point, so the colors array must
            // be at least as long as the data.
            mSlicePaint.color = mSliceColors[i]
            canvas!!.drawArc(mSliceBounds!!, startAngle, sweepAngles[i], true, mSlicePaint)
            startAngle += sweepAngles[i]
        }
        // The center circle's radius is 30 px less than half the shorter side; on a 200 by 200
        // view it has radius 70, which leaves a 30 px ring of slices.
        canvas!!.drawCircle(
            (measuredWidth / 2).toFloat(), (measuredHeight / 2).toFloat(),
            Math.min((measuredWidth / 2), (measuredHeight / 2)).toFloat() - 30, mCenterPaint
        )
    }

    fun setCenterColor(colorId: Int) {
        mCenterPaint.color = ContextCompat.getColor(
            context, colorId
        )
        refreshChart()
    }

    fun setDataPoints(data: FloatArray) {
        mDataPoints = data
        refreshChart()
    }

    fun setSliceColor(colors: IntArray) {
        // The inputs are color resource ids, resolved once here so that onDraw can use the color
        // values directly.
        mSliceColors = IntArray(colors.size) { ContextCompat.getColor(context, colors[it]) }
        refreshChart()
    }
}
