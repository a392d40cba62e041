/*
 * Empty class carrying only the data-binding BindingBuildInfo annotation.
 */
package com.prilatec.learninghub;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingTriggerClass {
}
