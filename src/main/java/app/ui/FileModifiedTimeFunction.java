/*
 * Maps a File, given as a raw Object, to File.lastModified(); any other type fails the cast.
 */
package app.ui;

import java.io.File;
import java.util.function.ToLongFunction;

public final class FileModifiedTimeFunction implements ToLongFunction {
    public FileModifiedTimeFunction() {}

    @Override
    public final long applyAsLong(Object f) {
        return ((File) f).lastModified();
    }
}
