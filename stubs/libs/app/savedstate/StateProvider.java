/*
 * Stand-in for AndroidX savedstate's SavedStateProvider (renamed into this package): the
 * controller only registers it.
 */
package app.savedstate;

public interface StateProvider {
}
