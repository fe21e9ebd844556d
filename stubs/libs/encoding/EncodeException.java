/*
 * Stand-in for Firebase encoders' EncodingException, under this renamed name (library internals,
 * not runnable here): only the members the app calls.
 */
package encoding;

public class EncodeException extends RuntimeException {
}
