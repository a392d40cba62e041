/*
 * Gson wrapper whose transcript records come from the JSON array under current_learning_record.
 */
package com.prilatec.learninghub.models.myteam

import com.google.gson.annotations.SerializedName

class TranscriptArrayListModel(
        @SerializedName("current_learning_record")
        var transcriptsList: ArrayList<TranscriptArrayList>
)
