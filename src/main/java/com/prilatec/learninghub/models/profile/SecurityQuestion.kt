/*
 * Maps one security question from JSON to its numeric id and its question text.
 */
package com.prilatec.learninghub.models.profile

import com.google.gson.annotations.SerializedName

class SecurityQuestion(@field:SerializedName("id"                )var id                : Int,
                       @field:SerializedName("security_question")var securityQuestion  : String)
