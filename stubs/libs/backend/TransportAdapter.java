/*
 * Stand-in for Firebase datatransport's CctTransportBackend, under this renamed name (library
 * internals, not runnable here): only the members the app calls.
 */
package backend;

import app.util2.ImageLoadTask;

public class TransportAdapter {
    public int readTimeoutMs;
    public ImageLoadTask loadTask;
}
