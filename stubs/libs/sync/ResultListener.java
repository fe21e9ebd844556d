/*
 * Stand-in for a Firebase component factory interface, under this renamed name (library internals,
 * not runnable here): only the members the app calls.
 */
package sync;

import components.TransformInput;

public interface ResultListener {
    Object transform(TransformInput input);
}
