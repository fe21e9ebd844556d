/*
 * Stand-in for AndroidX's DialogFragment (R8-renamed): dismiss listener T, shows-dialog flag X and
 * dialog b0.
 */
package androidx.fragment.app;

import android.app.Dialog;
import android.content.DialogInterface;

public class j_2 {
    public DialogInterface.OnDismissListener T;
    public boolean X;
    public Dialog b0;
}
