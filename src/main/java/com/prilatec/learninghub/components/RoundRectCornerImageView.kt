/*
 * Clips an image view to a rounded rectangle with a fixed 16 px corner radius. Every constructor
 * creates the path, and onDraw rebuilds it from the current width and height before the image is
 * drawn.
 */
package com.prilatec.learninghub.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class RoundRectCornerImageView : AppCompatImageView {
    private var clipPath: Path? = null
    private var bounds: RectF? = null
    private val cornerRadius = 16.0f

    constructor(context: Context) : super(context) {
        initClipPath()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(
        context, attrs
    ) {
        initClipPath()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        initClipPath()
    }

    private fun initClipPath() {
        clipPath = Path()
    }

    override fun onDraw(canvas: Canvas) {
        bounds = RectF(0f, 0f, width.toFloat(), height.toFloat())
        clipPath?.reset()
        clipPath?.addRoundRect(bounds!!, cornerRadius, cornerRadius, Path.Direction.CW)
        // The clip must be set before super.onDraw, or the drawable would paint its square
        // corners.
        canvas.clipPath(clipPath!!)
        super.onDraw(canvas)
    }
}
