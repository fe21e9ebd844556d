/*
 * Stand-in for a Play services GmsClient subclass (R8-renamed), only cast to.
 */
package t1;

public class o1_2 extends com.google.android.gms.common.internal.a_2 {
}
