/*
 * Stand-in for Play services' Result interface (renamed).
 */
package app.api;

public interface Result {
}
