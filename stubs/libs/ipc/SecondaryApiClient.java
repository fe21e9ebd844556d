/*
 * Stand-in for a Play services GmsClient subclass (renamed), only cast to.
 */
package ipc;

public class SecondaryApiClient extends com.google.android.gms.common.internal.a_2 {
}
