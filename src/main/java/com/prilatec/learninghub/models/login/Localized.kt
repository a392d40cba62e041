/*
 * Reads only the en_US key of the localized object into name.
 */
package com.prilatec.learninghub.models.login

import com.google.gson.annotations.SerializedName

class Localized(@SerializedName("en_US") var name: String) {
}
