/*
 * Gson wrapper reading the transcripts JSON array into TranscriptCreditModel objects.
 */
package com.prilatec.learninghub.models.profile

import com.google.gson.annotations.SerializedName

class AllTransciptListModel(
    @SerializedName("transcripts")
    var transcriptsList:ArrayList<TranscriptCreditModel>
)
