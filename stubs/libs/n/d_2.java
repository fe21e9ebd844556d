/*
 * Stand-in for AndroidX Credentials' CredentialManagerCallback (R8-renamed): the result and error
 * callbacks app.ui.WeTalkHelper provides.
 */
package n;

public interface d_2 {
    void handleCredentialResult(Object response);

    void onAuthResult(Object error);
}
