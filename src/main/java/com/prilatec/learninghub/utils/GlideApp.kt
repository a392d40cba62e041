// Stands in for the GlideApp class that Glide's annotation processor generates from
// AppGlideModule (the build runs no annotation processor): it hands on to Glide.with.
package com.prilatec.learninghub.utils

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

object GlideApp {
    @JvmStatic
    fun with(context: Context): RequestManager = Glide.with(context)
}
