/*
 * Stand-in for a Play services parcel helper (R8-renamed): writes a presence flag, then the value.
 */
package p1;

import android.os.Parcel;
import android.os.Parcelable;

public class i_2 {
    public static void c(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }
}
