/*
 * Stand-in for Play services' binder proxy base (R8-renamed): b() starts a parcel with the interface
 * token, c() sends it one-way.
 */
package p1;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class a_2 {
    protected IBinder remote;
    protected String descriptor;

    public Parcel b() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    public void c(Parcel data, int code) throws RemoteException {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
