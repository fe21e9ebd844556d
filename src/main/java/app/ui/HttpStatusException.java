/*
 * IOException that carries an HTTP status code so callers can branch on it; for example, a 401
 * ends the session.
 */
package app.ui;

import java.io.IOException;

public final class HttpStatusException extends IOException {
  public final int statusCode;

  public HttpStatusException(int statusCode, String message) {
    super(message);
    this.statusCode = statusCode;
  }
}
