/*
 * Stand-in for a Play services service proxy (renamed), only cast to.
 */
package ipc;

public class SecondaryApiService extends RemoteProxy {
}
