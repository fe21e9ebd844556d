/*
 * Stand-in for Play services' Feature (renamed), only an array element type.
 */
package app.cert;

public class Feature {
}
