/*
 * Holds one transcript credit key and value as strings, made Parcelable by @Parcelize.
 */
package com.prilatec.learninghub.models.profile

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class TranscriptChildData(var transcriptCreditKey : String, var transcriptCreditValue : String): Parcelable
