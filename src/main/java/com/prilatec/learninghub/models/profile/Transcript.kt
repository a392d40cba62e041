/*
 * Declares an empty class with no properties or methods.
 */
package com.prilatec.learninghub.models.profile

class Transcript
