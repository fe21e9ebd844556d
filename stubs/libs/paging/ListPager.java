/*
 * Stand-in for Firebase datatransport's Uploader, under this renamed name (library internals, not
 * runnable here): only the members the app calls.
 */
package paging;

import events.EventPayload;

public class ListPager {
    public Loader loader;

    public interface Loader {
        void loadPage(EventPayload context, int attempt, boolean force);
    }
}
