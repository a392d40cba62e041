/*
 * Gson model for a reply whose only field is a boolean status.
 */
package com.prilatec.learninghub.models

import com.google.gson.annotations.SerializedName

class ResponseStatus(

        @SerializedName("status") var status: Boolean = false
)
