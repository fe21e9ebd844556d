/*
 * Stand-in for a Play services request Parcelable (R8-renamed), only cast to and written.
 */
package u0;

import android.os.Parcelable;

public abstract class e_2 implements Parcelable {
}
