/*
 * Wraps a certificate's bytes as a binder object that answers two transaction codes: code 1
 * replies with the bytes wrapped in a ByteArrayHolder binder, and code 2 replies with an int hash.
 * That hash is also what hashCode returns, and equals compares it before the full byte arrays from
 * getCertificateBytes. Subclasses supply the bytes.
 */
package app.cert;

import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import binder.BinderHolder;
import common.CertificateData;
import common.Checks;
import ipc.BinderStub;
import wrapper.ByteArrayHolder;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public abstract class GoogleCertificateBase extends BinderStub implements CertificateData {
  /**
   * Arrays.hashCode of the 25-byte array passed to the constructor, not of the whole certificate,
   * so equal certificates share it and unequal ones may too.
   */
  public final int certHash;

  public GoogleCertificateBase(byte[] certHash) {
    super("com.google.android.gms.common.internal.ICertData", 2);
    // The constructor requires exactly 25 bytes.
    Checks.check(certHash.length == 25);
    this.certHash = Arrays.hashCode(certHash);
  }

  /**
   * Encodes each char as one byte; every Java platform must support ISO-8859-1, so the
   * AssertionError is not expected to be reached.
   */
  public static byte[] toIso88591Bytes(String value) {
    try {
      return value.getBytes("ISO-8859-1");
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError(e);
    }
  }

  public abstract byte[] getCertificateBytes();

  @Override
  public final int hashCode() {
    return this.certHash;
  }

  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply) {
    // Any code other than 1 or 2 returns false without writing a reply.
    if (code != 1) {
      if (code != 2) {
        return false;
      } else {
        reply.writeNoException();
        reply.writeInt(this.certHash);
        return true;
      }
    } else {
      byte[] bytes = getCertificateBytes();
      ByteArrayHolder holder = new ByteArrayHolder(bytes);
      reply.writeNoException();
      // read only so that the holder class's static initializer has run
      int i = BinderHolder.id;
      reply.writeStrongBinder(holder);
      return true;
    }
  }

  @Override
  public final boolean equals(Object other) {
    if (other != null && other instanceof CertificateData) {
      try {
        // never taken; lets the RemoteException handler below compile
        if (false) {
          throw (RemoteException) null;
        }
        CertificateData data = (CertificateData) other;
        // The int comparison rejects most mismatches before both byte arrays are fetched and
        // compared element by element.
        if (data instanceof GoogleCertificateBase
            && ((GoogleCertificateBase) data).certHash == this.certHash) {
          byte[] bytes = (byte[]) new ByteArrayHolder(((GoogleCertificateBase) data).getCertificateBytes()).value;
          return Arrays.equals(getCertificateBytes(), bytes);
        }
      } catch (RemoteException e) {
        Log.e("GoogleCertificates", "Failed to get Google certificates from remote", e);
      }
    }
    return false;
  }
}
