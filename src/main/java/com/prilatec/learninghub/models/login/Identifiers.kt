/*
 * Stores the JSON identifier string in a property named profilePicture.
 */
package com.prilatec.learninghub.models.login

import com.google.gson.annotations.SerializedName

class Identifiers(@SerializedName("identifier") var profilePicture : String) {
}
