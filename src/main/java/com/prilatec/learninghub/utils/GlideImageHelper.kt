package com.prilatec.learninghub.utils

import android.annotation.SuppressLint

import com.bumptech.glide.request.RequestOptions

class GlideImageHelper {
    companion object {
        private lateinit var requestOptions: RequestOptions
        private var instance: GlideImageHelper? = null

        @Synchronized
        fun getInstance(): GlideImageHelper {
            if (instance == null) {
                if (instance == null) {
                    instance = GlideImageHelper()
                    requestOptions = RequestOptions()
                }
            }
            return instance!!
        }
    }

    @SuppressLint("CheckResult")
    fun getDefaultRequestOptions(placeHolder: Int, abaraLogo: Int): RequestOptions {
        requestOptions.placeholder(placeHolder)
        requestOptions.error(abaraLogo)
        return requestOptions
    }

}
