/*
 * Gson model of the "labels" object. Because "exception" is typed Object, Gson fills it with
 * whatever JSON shape arrives. "headers" maps to an empty type, and "original" carries the nested
 * payload.
 */
package com.prilatec.learninghub.models.changelabels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Labels {
    @SerializedName("exception")
    @Expose
    public Object exception;
    @SerializedName("headers")
    @Expose
    public Headers headers;
    @SerializedName("original")
    @Expose
    public Original original;
}
