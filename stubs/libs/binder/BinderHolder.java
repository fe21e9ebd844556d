/*
 * Stand-in for Play services' IObjectWrapper holder class (renamed): only its static id is read.
 */
package binder;

public class BinderHolder {
    public static int id;
}
