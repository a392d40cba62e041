/*
 * Lets Html.fromHtml place images before they exist. The text first gets a zero-sized drawable,
 * and a Glide target fills it in later. Once the image arrives, the placeholder takes the image's
 * size and the TextView's text is set again, so the image spans are laid out with the new bounds.
 * Clearing the load empties the placeholder but keeps its space.
 */
package com.prilatec.learninghub.components

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Html.ImageGetter for <img> tags in textView. Each image starts as an empty placeholder; Glide
 * loads it, scales it down to the text width if wider, and the text is set again so the layout
 * makes room for it.
 */
class PicassoImageGetter(private val textView: TextView) : Html.ImageGetter {

    override fun getDrawable(source: String?): Drawable {
        val placeholder = PlaceholderDrawable()
        // A null or blank source starts no load, so that image stays empty and zero-sized.
        if (source.isNullOrBlank()) return placeholder
        Glide.with(textView).load(source).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                // A drawable without an intrinsic size reports -1. Clamping to 1 keeps the bounds
                // non-empty and the scaling division valid.
                var w = resource.intrinsicWidth.coerceAtLeast(1)
                var h = resource.intrinsicHeight.coerceAtLeast(1)
                val maxWidth = textView.width - textView.paddingLeft - textView.paddingRight
                // Scaling happens only once the TextView has a width and the image is wider than
                // it. A 1200×800 image in a 600 px text area becomes 600×400.
                if (maxWidth in 1 until w) {
                    h = h * maxWidth / w
                    w = maxWidth
                }
                resource.setBounds(0, 0, w, h)
                // The placeholder draws through the loaded drawable. Both get the same bounds so
                // the space the layout reserves matches what is drawn.
                placeholder.image = resource
                placeholder.setBounds(0, 0, w, h)
                // Assigning the text to itself makes the TextView lay out again and pick up the
                // placeholder's new bounds.
                textView.text = textView.text
            }

            override fun onLoadCleared(placeholderDrawable: Drawable?) {
                // The placeholder then draws nothing but keeps its last bounds, so the text does
                // not reflow.
                placeholder.image = null
                textView.invalidate()
            }
        })
        return placeholder
    }

    private class PlaceholderDrawable : Drawable() {
        var image: Drawable? = null

        override fun draw(canvas: Canvas) {
            image?.draw(canvas)
        }

        override fun setAlpha(alpha: Int) {
            image?.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            image?.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
