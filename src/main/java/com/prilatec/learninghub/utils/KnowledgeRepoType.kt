/*
 * Integer codes for the group (1) and single (2) knowledge repository types.
 */
package com.prilatec.learninghub.utils

object KnowledgeRepoType {
    const val GROUP = 1
    const val SINGLE = 2
}
