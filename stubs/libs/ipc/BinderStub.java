/*
 * Stand-in for Play services' binder Stub base (renamed): a Binder with a descriptor whose
 * subclasses answer transactions in onTransact(int, Parcel, Parcel).
 */
package ipc;

import android.os.Binder;
import android.os.Parcel;

public abstract class BinderStub extends Binder {
    public BinderStub(String descriptor, int version) {
        super(descriptor);
    }

    public abstract boolean onTransact(int code, Parcel data, Parcel reply);
}
