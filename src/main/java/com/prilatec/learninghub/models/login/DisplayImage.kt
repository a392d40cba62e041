/*
 * Maps the elements array to a list of ElementsLinkedIn entries.
 */
package com.prilatec.learninghub.models.login

import com.google.gson.annotations.SerializedName

class DisplayImage(@SerializedName("elements") var elements : ArrayList<ElementsLinkedIn>) {
}
