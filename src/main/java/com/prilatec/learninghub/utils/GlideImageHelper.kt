/*
 * Keeps one lazily created GlideImageHelper and a single Glide RequestOptions object that
 * getInstance creates at the same time. getDefaultRequestOptions sets the placeholder and error
 * images on that shared object and returns it. Every caller therefore gets the same instance, and
 * the images from the last call apply to all of them.
 */
package com.prilatec.learninghub.utils

import android.annotation.SuppressLint

import com.bumptech.glide.request.RequestOptions

class GlideImageHelper {
    companion object {
        private lateinit var requestOptions: RequestOptions
        private var singleton: GlideImageHelper? = null
        /**
         * The JVM name keeps this getter from clashing with getInstance(), the name the property
         * getter would otherwise compile to.
         */
        @get:JvmName("instanceValue")
        val instance: GlideImageHelper get() = getInstance()

        @Synchronized
        fun getInstance(): GlideImageHelper {
            if (singleton == null) {
                if (singleton == null) {
                    singleton = GlideImageHelper()
                    requestOptions = RequestOptions()
                }
            }
            return singleton!!
        }
    }

    @SuppressLint("CheckResult")
    fun getDefaultRequestOptions(placeHolder: Int, abaraLogo: Int): RequestOptions {
        requestOptions.placeholder(placeHolder)
        requestOptions.error(abaraLogo)
        return requestOptions
    }

}
