/*
 * Keeps a certificate's full bytes, stored as given, and feeds only its first 25 bytes to the base
 * hash.
 */
package app.cert;

import java.util.Arrays;

public final class GoogleCertificateImpl extends GoogleCertificateBase {
  public final byte[] bytes;

  public GoogleCertificateImpl(byte[] bytes) {
    super(Arrays.copyOfRange(bytes, 0, 25));
    this.bytes = bytes;
  }

  @Override
  public final byte[] getCertificateBytes() {
    return this.bytes;
  }
}
