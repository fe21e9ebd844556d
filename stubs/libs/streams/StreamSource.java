/*
 * Stand-in for a library input stream type (renamed here): any InputStream.
 */
package streams;

import java.io.InputStream;

public abstract class StreamSource extends InputStream {
}
