/*
 * Integer codes selecting a horizontal (1) or vertical (2) leaderboard layout.
 */
package com.prilatec.learninghub.utils

object LeaderboardLayoutType {
    const val HORIZONTAL = 1
    const val VERTICAL = 2
}
