/*
 * Stand-in for Firebase datatransport's TransportContext, under this renamed name (library
 * internals, not runnable here): only the members the app calls.
 */
package events;

import transport.Priority;

public class EventPayload {
    public String backendName;
    public byte[] extras;
    public Priority priority;
}
