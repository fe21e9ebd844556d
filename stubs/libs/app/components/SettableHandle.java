/*
 * Stand-in for Firebase components' OptionalProvider (renamed): source stays UNSET until provided.
 */
package app.components;

import app.ui.RequestHandler;

public class SettableHandle {
    public static final Object UNSET = new Object();

    public Object source = UNSET;
    public RequestHandler pendingHandler;
}
