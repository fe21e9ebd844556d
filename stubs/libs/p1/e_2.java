/*
 * Stand-in for a Play services GmsClient subclass (R8-renamed), only cast to.
 */
package p1;

public class e_2 extends com.google.android.gms.common.internal.a_2 {
}
