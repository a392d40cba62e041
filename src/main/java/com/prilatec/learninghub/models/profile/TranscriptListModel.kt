/*
 * Wraps the transcript list returned in the JSON.
 */
package com.prilatec.learninghub.models.profile

import com.google.gson.annotations.SerializedName

/**
 * Binds the "current_learning_record" array.
 */
class TranscriptListModel(

    @SerializedName("current_learning_record")
    var transcriptsList: ArrayList<TranscriptCreditModel>
)
