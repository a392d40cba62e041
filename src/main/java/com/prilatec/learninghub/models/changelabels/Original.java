/*
 * Gson model of the nested payload: a boxed status flag, null when absent, plus a Labels_ object.
 */
package com.prilatec.learninghub.models.changelabels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Original {

    @SerializedName("status")
    @Expose
    public Boolean status;
    @SerializedName("labels")
    @Expose
    public Labels_ labels;
}
