/*
 * Carries the allow_email_update setting as an Int read by Gson.
 */
package com.prilatec.learninghub.models.profile

import com.google.gson.annotations.SerializedName

class IsAllowed(@SerializedName("allow_email_update")
                var allowEmailUpdate: Int)
