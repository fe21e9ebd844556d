/*
 * Stand-in for a renamed AndroidX Credentials callback: the app only casts to it and passes it on.
 */
package callbacks;

public interface CredentialCallback {
}
