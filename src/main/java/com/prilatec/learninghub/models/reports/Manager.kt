package com.prilatec.learninghub.models.reports

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * A data class representing a learning manager.
 */
@Parcelize
data class Manager(
    /**
     * The first name of the learning manager.
     */
    @SerializedName("l_fname")
    var lFname: String,

    /**
     * The ID of the learning manager.
     */
    @SerializedName("l_id")
    var lId: Int,

    /**
     * The last name of the learning manager.
     */
    @SerializedName("l_lname")
    var lLname: String
) : Parcelable
