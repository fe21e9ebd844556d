/*
 * LruCache whose entries are weighed in bytes instead of counted, so maxSize is a byte budget.
 * Mode 1 holds byte arrays and every other mode holds Bitmaps.
 */
package app.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class ByteSizeCache extends LruCache {
    public final int mode;

    public ByteSizeCache(int maxSize, int mode) {
        super(maxSize);
        this.mode = mode;
    }

    @Override
    public final int sizeOf(Object key, Object value) {
        switch (this.mode) {
            case 0:
                // A value of the other type fails the cast here, so each cache must store only the
                // type its mode expects.
                return ((Bitmap)value).getByteCount();
            case 1:
                return ((byte[])value).length;
            default:
                return ((Bitmap)value).getByteCount();
        }
    }
}
