/*
 * Stand-in for Firebase datatransport's AlarmManagerSchedulerBroadcastReceiver (library internals,
 * not runnable here): only the members the app calls.
 */
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

public class AlarmManagerSchedulerBroadcastReceiver {
    public static int a;
}
