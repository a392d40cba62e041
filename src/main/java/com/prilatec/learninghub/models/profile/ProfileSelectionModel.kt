/*
 * Pairs a category with an index and a checked flag that defaults to true, so leaving the flag out
 * requires naming index, e.g. ProfileSelectionModel("c", index = 2).
 */
package com.prilatec.learninghub.models.profile

class ProfileSelectionModel(var category: String, var isChecked: Boolean = true, var index: Int)
