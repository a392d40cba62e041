/*
 * Single-method contract that takes a u event and answers true or false.
 */
package com.crashlytics.android.answers;

interface j_2 {
    boolean a(u event);
}
