/*
 * Integer code 101 for progress, separate from FragmentPage.MY_PROGRESS, which is 2.
 */
package com.prilatec.learninghub.utils

object FragmentTypes {
    const val MY_PROGRESS = 101
}
