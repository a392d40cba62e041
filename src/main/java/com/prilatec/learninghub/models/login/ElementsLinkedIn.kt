/*
 * Holds one element's identifiers array as a list of Identifiers.
 */
package com.prilatec.learninghub.models.login

import com.google.gson.annotations.SerializedName

class ElementsLinkedIn(@SerializedName("identifiers") var identifiers : ArrayList<Identifiers>) {
}
