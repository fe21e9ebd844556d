/*
 * Stand-in for a renamed AndroidX Credentials error value: the app only casts to it and passes it
 * on.
 */
package app.errors;

public class ErrorResult {
}
