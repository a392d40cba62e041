/*
 * Maps a response holding a String status, a message under "msg" and a Data payload.
 */
package com.prilatec.learninghub.models.profile

import com.google.gson.annotations.SerializedName

class ProfileSelectionResult (@field:SerializedName("status") var status: String,
							  @field:SerializedName("msg") var message : String,
							  @field:SerializedName("data") var data: Data)
