/*
 * Gson model for a reply carrying a status string and message text.
 */
package com.prilatec.learninghub.models

import com.google.gson.annotations.SerializedName

class ResponseModel (

        @SerializedName("status") var status: String,
        @SerializedName("msg") var msg: String
)
