/*
 * Stand-in for AndroidX's ActivityResult (R8-renamed): result code b and data Intent c.
 */
package androidx.activity.result;

import android.content.Intent;

public final class b_2 {
    public int b;
    public Intent c;
}
