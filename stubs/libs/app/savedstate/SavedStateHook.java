/*
 * Stand-in for an AndroidX savedstate helper (renamed into this package): the controller only
 * holds a reference to it.
 */
package app.savedstate;

public class SavedStateHook {
}
