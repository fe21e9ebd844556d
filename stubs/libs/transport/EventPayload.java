/*
 * Stand-in for Firebase datatransport's TransportContext, under this renamed name (library
 * internals, not runnable here): only the members the app calls.
 */
package transport;

public class EventPayload {
}
