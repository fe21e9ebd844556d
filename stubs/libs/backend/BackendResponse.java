/*
 * Stand-in for Firebase datatransport CCT's HttpResponse, under this renamed name (library
 * internals, not runnable here): only the members the app calls.
 */
package backend;

import java.net.URL;

public class BackendResponse {
    public BackendResponse(int code, URL redirectUrl, long nextRequestMillis) {
    }
}
