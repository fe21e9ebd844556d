/*
 * Stand-in for a Play services request Parcelable (R8-renamed), only cast to and written.
 */
package o1;

import android.os.Parcelable;

public abstract class v_2 implements Parcelable {
}
