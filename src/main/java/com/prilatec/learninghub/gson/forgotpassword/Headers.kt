package com.prilatec.learninghub.gson.forgotpassword

/**
 * It has no fields, so any headers object becomes an empty instance.
 */
class Headers
