/*
 * Gson target for a profile: the picture nests ProfilePictureLinkedIn, DisplayImage,
 * ElementsLinkedIn and Identifiers, while both names use FirstName and Localized.
 */
package com.prilatec.learninghub.models.login

import com.google.gson.annotations.SerializedName

class LinkedInProfile(@SerializedName("profilePicture") var profilePicture : ProfilePictureLinkedIn,
                      @SerializedName("firstName") var firstName : FirstName,
                      @SerializedName("lastName") var lastName : FirstName,
                      @SerializedName("id") var id : String) {
}
