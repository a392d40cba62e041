/*
 * Plain pairing of a heading and an Int image, with data-class equality.
 */
package com.prilatec.learninghub.gson

data class Navigation(var heading: String, var image: Int)
