/*
 * Stand-in for Play services' ICertData binder interface (renamed), a marker here.
 */
package common;

public interface CertificateData {
}
