/*
 * Stand-in for Play services' Tasks: forResult's task is not used by callers, so nothing is built.
 */
package com.google.android.gms.tasks;

public class Tasks {
    public static void forResult(Object result) {
    }
}
