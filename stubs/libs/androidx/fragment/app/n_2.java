/*
 * Stand-in for AndroidX's Fragment (R8-renamed): its view H, the host accessor k, the
 * activity-result hook t and the permission-result hook.
 */
package androidx.fragment.app;

import android.content.Intent;
import android.view.View;

public class n_2 {
    public View H;

    public Object k() {
        return null;
    }

    public void t(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
