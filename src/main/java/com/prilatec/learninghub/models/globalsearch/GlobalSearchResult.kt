package com.prilatec.learninghub.models.globalsearch

import com.google.gson.annotations.SerializedName

/**
This class is model class for a single global search result
 */
class GlobalSearchResult(@field:SerializedName("id") var id: Int,
                         @field:SerializedName("name") var name: String,
                         @field:SerializedName("description") var description: String,
                         @field:SerializedName("url") var url: String,
                         @field:SerializedName("type") var type: String,
                         @field:SerializedName("redirect_to") var redirectTo: String)
