/*
 * Stand-in for credentials-play-services-auth's HiddenActivity: only the R8-renamed static field
 * the app reads.
 */
package androidx.credentials.playservices;

import android.app.Activity;

public class HiddenActivity extends Activity {
    public static int d;
}
