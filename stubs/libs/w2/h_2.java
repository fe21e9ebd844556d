/*
 * Stand-in for a Firebase Cloud Messaging service bind request (R8-renamed; no service is bound
 * here): finishing it does nothing.
 */
package w2;

import android.content.Intent;

public class h_2 {
    public void a(Intent intent) {
    }
}
