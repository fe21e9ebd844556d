/*
 * Stand-in for Firebase datatransport CCT's LogResponse, under this renamed name (library
 * internals, not runnable here): only the members the app calls.
 */
package records;

import java.io.Reader;

public class ResponseParser {
    public long waitMillis;

    public static ResponseParser parse(Reader reader) {
        return null;
    }
}
