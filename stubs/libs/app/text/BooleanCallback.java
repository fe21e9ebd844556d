/*
 * Stand-in for a renamed library callback that receives a boolean change.
 */
package app.text;

public interface BooleanCallback {
    void notifyChanged(boolean value);
}
