/*
 * Registers the app's Glide module, so Glide's annotation processor generates its GlideApp API.
 */
package com.prilatec.learninghub.utils

import com.bumptech.glide.annotation.GlideModule

@GlideModule
open class AppGlideModule : com.bumptech.glide.module.AppGlideModule()
