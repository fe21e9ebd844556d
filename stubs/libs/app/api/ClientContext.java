/*
 * Stand-in for Play services' GoogleApiClient (renamed), only passed to BasePendingResult.
 */
package app.api;

public class ClientContext {
}
