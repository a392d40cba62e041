/*
 * Holds the login response that Gson fills from its snake_case keys, and is Parcelable through
 * code that @Parcelize generates.
 */
package com.prilatec.learninghub.models.loginhistory

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * message, userActivityId and freezeLearnerPortal have no defaults, so direct construction must
 * pass them.
 */
@Parcelize
class LoginHistory(

	@SerializedName("login") var login : String? = null,
	@SerializedName("status") var status : Boolean? = null,
	@SerializedName("already_login") var alreadyLogin : String? = null,
	@SerializedName("message") var message : String,
	@SerializedName("user_activity_id") var userActivityId: String?,
	@SerializedName("freeze_learner_portal") var freezeLearnerPortal: String?,
	@SerializedName("app_available_for_learners") var isLoginAllowed: Boolean = false,
	@SerializedName("block_screen_recording_app") var blockScreenRecording: Boolean = false

) : Parcelable
