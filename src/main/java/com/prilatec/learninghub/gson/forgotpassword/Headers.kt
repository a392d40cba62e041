/*
 * Has no fields, so Gson skips every key inside headers.
 */
package com.prilatec.learninghub.gson.forgotpassword

import java.io.Serializable

class Headers : Serializable
