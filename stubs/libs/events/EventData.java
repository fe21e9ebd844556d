/*
 * Stand-in for Firebase datatransport's EncodedPayload, under this renamed name (library
 * internals, not runnable here): only the members the app calls.
 */
package events;

import transport.Encoding;

public class EventData {
    public final Encoding encoding;
    public final byte[] bytes;

    public EventData(Encoding encoding, byte[] bytes) {
        this.encoding = encoding;
        this.bytes = bytes;
    }
}
