/*
 * Binds the JSON key displayImage~, tilde included, to a DisplayImage.
 */
package com.prilatec.learninghub.models.login

import com.google.gson.annotations.SerializedName

class ProfilePictureLinkedIn(@SerializedName("displayImage~") var displayImage: DisplayImage) {
}
