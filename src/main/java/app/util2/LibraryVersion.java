/*
 * Immutable name and version pair with value equality, a hash combining both fields, and a
 * readable toString.
 */
package app.util2;

import app.text.TextUtil;

public final class LibraryVersion {
  public final String libraryName;
  public final String version;

  public LibraryVersion(String libraryName, String version) {
    this.libraryName = libraryName;
    // A null version is rejected here, at construction.
    if (version != null) {
      this.version = version;
    } else {
      throw new NullPointerException("Null version");
    }
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LibraryVersion) {
      LibraryVersion libraryVersion = (LibraryVersion) o;
      if (this.libraryName.equals(libraryVersion.libraryName)
          && this.version.equals(libraryVersion.version)) {
        return true;
      }
      return false;
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Mixes the name hash with 1000003 by XOR and multiply, with int overflow, then XORs in the
    // version hash, so pairs that are equal under equals always hash alike.
    return ((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ this.version.hashCode();
  }

  @Override
  public final String toString() {
    return TextUtil.appendAll(new StringBuilder("LibraryVersion{libraryName=").append(this.libraryName).append(", version="), this.version, "}");
  }
}
