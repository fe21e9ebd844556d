/*
 * Stand-in for a Play services service proxy (renamed), only cast to.
 */
package service;

import ipc.RemoteProxy;

public class ServiceProxy extends RemoteProxy {
}
