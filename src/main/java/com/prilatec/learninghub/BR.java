/*
 * Binding-resource id table holding only the "_all" id, value 0.
 */
package com.prilatec.learninghub;

public class BR {
  public static final int _all = 0;
}
