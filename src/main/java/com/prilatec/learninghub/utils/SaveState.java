/*
 * Static, process-wide collapse flag starting at true, shared by every reader and writer.
 */
package com.prilatec.learninghub.utils;

public class SaveState {

    public static boolean isCollapse = true;

}
