/*
 * Stand-in for a Play services GmsClient subclass (renamed), only cast to.
 */
package ipc;

public class PrimaryApiClient extends com.google.android.gms.common.internal.a_2 {
}
