/*
 * Stand-in for an R8-renamed AndroidX lifecycle owner: the app only casts to it.
 */
package androidx.lifecycle;

public class i_2 {
}
