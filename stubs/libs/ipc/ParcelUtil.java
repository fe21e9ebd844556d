/*
 * Stand-in for a Play services parcel helper (renamed): writes a presence flag, then the value.
 */
package ipc;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelUtil {
    public static int marker;

    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }
}
