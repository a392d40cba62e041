/*
 * Parcelable class with no properties, so parcelling it writes nothing.
 */
package com.prilatec.learninghub.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class HeadersModel : Parcelable
