/*
 * Stand-in for AndroidX Credentials' CustomCredential (R8-renamed): a credential with data bundle b.
 */
package n;

import android.os.Bundle;

public class h_2 extends c_2 {
    public Bundle b;
}
