/*
 * Stand-in for a Play services request Parcelable (renamed), only cast to and written.
 */
package common;

import android.os.Parcelable;

public abstract class RequestData implements Parcelable {
}
