package com.prilatec.learninghub.components.chipview

/**
 * A keyword chip.
 */
class Tag(keyword: String) : Chip {
    override val text: String = keyword
}
