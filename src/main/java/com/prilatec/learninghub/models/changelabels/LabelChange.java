/*
 * Gson root of a label change response, wrapping one nested "labels" object.
 */
package com.prilatec.learninghub.models.changelabels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LabelChange {
    @SerializedName("labels")
    @Expose
    public Labels labels;
}
