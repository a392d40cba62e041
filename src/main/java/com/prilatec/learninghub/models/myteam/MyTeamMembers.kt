/*
 * Gson model holding a map of string keys to integer status values and an InfoTeamMembers object;
 * it is Serializable, so it fits in a Bundle.
 */
package com.prilatec.learninghub.models.myteam

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MyTeamMembers : Serializable {

    @SerializedName("status")
    @Expose
    var status: Map<String, Int>? = null

    @SerializedName("info")
    @Expose
    var info: InfoTeamMembers? = null
}
