/*
 * Stand-in for Play services' ObjectWrapper (renamed): a Binder that holds one value.
 */
package wrapper;

import android.os.Binder;

public class ByteArrayHolder extends Binder {
    public final Object value;

    public ByteArrayHolder(byte[] value) {
        this.value = value;
    }
}
