/*
 * As an IOException it fits I/O error handling. The message is fixed, so the specific reason is
 * held only in detail.
 */
package app.ui;

import java.io.IOException;

/** IOException signalling failed authentication, with a detail string. */
public final class AuthenticationException extends IOException {
    /** Detail text. */
    public final String detail;

    public AuthenticationException(String detail) {
        super("Authentication failed");
        this.detail = detail;
    }
}
