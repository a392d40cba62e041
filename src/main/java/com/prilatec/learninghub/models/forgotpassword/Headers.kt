package com.prilatec.learninghub.models.forgotpassword

/**
 * Declares no fields, so any "headers" JSON content is dropped.
 */
class Headers
