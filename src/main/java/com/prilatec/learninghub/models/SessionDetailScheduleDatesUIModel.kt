/*
 * Pairs a schedule label with its time text as one parcelable child row.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class SessionDetailScheduleDatesUIModel(
    var scheduleType: String,
    var scheduleTime: String
) : Parcelable
