/*
 * Stand-in for a renamed AndroidX Credentials response value: the app only casts to it and passes
 * it on.
 */
package app.auth;

public class ApiResponse {
}
