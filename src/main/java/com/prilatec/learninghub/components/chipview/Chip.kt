package com.prilatec.learninghub.components.chipview

/**
 * An item shown by ChipView.
 */
interface Chip {
    val text: String
}
