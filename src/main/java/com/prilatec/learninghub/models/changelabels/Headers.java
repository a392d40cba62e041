/*
 * Empty Gson target for the "headers" object; any fields it contains are dropped.
 */
package com.prilatec.learninghub.models.changelabels;

public class Headers {
}
