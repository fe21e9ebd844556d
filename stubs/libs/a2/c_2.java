/*
 * Stand-in for googleid's GoogleIdTokenCredential (R8-renamed): a reads the ID token c out of a
 * credential data bundle.
 */
package a2;

import android.os.Bundle;

public final class c_2 {
    public String c;

    public static c_2 a(Bundle data) {
        c_2 credential = new c_2();
        credential.c = data.getString("idToken");
        return credential;
    }
}
