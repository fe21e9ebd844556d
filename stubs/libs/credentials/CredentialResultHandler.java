/*
 * Stand-in for a renamed credentials-play-services result receiver: deliver hands on a result.
 */
package credentials;

public interface CredentialResultHandler {
    void deliver(Object result);
}
