/*
 * Stand-in for a Play services request Parcelable (renamed), only cast to and written.
 */
package request;

import android.os.Parcelable;

public abstract class SecondaryRequest implements Parcelable {
}
