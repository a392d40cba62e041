package com.prilatec.learninghub.components

import android.text.TextPaint
import android.text.style.ClickableSpan

/**
 * Clickable span in the link colour, underlined only when isUnderline is true. Subclasses supply
 * onClick.
 */
abstract class MySpannable(private val isUnderline: Boolean) : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = isUnderline
    }
}
