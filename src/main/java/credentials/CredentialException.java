/*
 * Checked exception for credential failures, offering the four standard constructors that pass
 * message and cause straight to Exception.
 */
package credentials;

public final class CredentialException extends Exception
{
    public CredentialException() {
    }

    public CredentialException(final String s) {
        super(s);
    }

    public CredentialException(final String s, final Throwable t) {
        super(s, t);
    }

    public CredentialException(final Throwable t) {
        super(t);
    }
}
