/*
 * Keeps elements entries as raw JsonObjects, leaving field lookup to callers.
 */
package com.prilatec.learninghub.models.login

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class LinkedInUserEmail(@SerializedName("elements") var elements: ArrayList<JsonObject>) {
}
