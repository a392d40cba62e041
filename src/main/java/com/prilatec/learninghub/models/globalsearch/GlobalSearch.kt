package com.prilatec.learninghub.models.globalsearch

import com.google.gson.annotations.SerializedName

/**
This class is model class for the global search results
 */
class GlobalSearch(@field:SerializedName("result")
                   var globalSearchResultList: ArrayList<GlobalSearchResult>)
