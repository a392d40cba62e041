/*
 * A Parcelable pair of non-null strings, cLearningCreditKey and cLearningCreditValue.
 */
package com.prilatec.learninghub.models.courserequest

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
class CourseRequestChildData(var cLearningCreditKey: String, var cLearningCreditValue: String) :
    Parcelable
