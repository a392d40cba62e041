/*
 * One key/value row shown under an expandable current learning group.
 */
package com.prilatec.learninghub.models.profile

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
class CurrentLearningChildData(
    var cLearningCreditKey: String,
    var cLearningCreditValue: String
) : Parcelable
