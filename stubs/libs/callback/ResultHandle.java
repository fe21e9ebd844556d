/*
 * Stand-in for a renamed credentials-play-services result callback: the app only casts to it.
 */
package callback;

public interface ResultHandle {
}
