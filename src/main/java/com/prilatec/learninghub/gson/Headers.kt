/*
 * Empty Serializable type; Gson ignores any keys found under it.
 */
package com.prilatec.learninghub.gson

import java.io.Serializable

class Headers : Serializable
