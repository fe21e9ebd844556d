/*
 * Stand-in for Firebase's CustomThreadFactory settings (renamed): the priority and StrictMode policy
 * applied to each thread.
 */
package app.concurrent;

import android.os.StrictMode;

public class ThreadConfig {
    public int priority;
    public StrictMode.ThreadPolicy threadPolicy;
}
