/*
 * Wraps the localized object; LinkedInProfile reuses it for lastName too.
 */
package com.prilatec.learninghub.models.login

import com.google.gson.annotations.SerializedName

class FirstName(@SerializedName("localized") var localized : Localized) {
}
