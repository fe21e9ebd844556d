/*
 * Stand-in for a Play services GmsClient subclass (renamed), only cast to.
 */
package service;

public class ServiceClient extends com.google.android.gms.common.internal.a_2 {
}
