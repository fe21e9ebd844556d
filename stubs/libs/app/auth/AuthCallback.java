/*
 * Stand-in for a renamed AndroidX Credentials callback: the app casts it to its own handler type.
 */
package app.auth;

public interface AuthCallback {
}
