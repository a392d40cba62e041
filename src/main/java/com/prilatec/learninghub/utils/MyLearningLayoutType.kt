/*
 * Integer codes for horizontal (1), vertical (2) and grid (3) learning layouts.
 */
package com.prilatec.learninghub.utils

object MyLearningLayoutType {
    const val HORIZONTAL = 1
    const val VERTICAL = 2
    const val GRID = 3
}
