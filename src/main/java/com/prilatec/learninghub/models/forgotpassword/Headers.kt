/*
 * An empty Serializable type; Gson ignores every field of its JSON object.
 */
package com.prilatec.learninghub.models.forgotpassword

import java.io.Serializable

class Headers : Serializable
