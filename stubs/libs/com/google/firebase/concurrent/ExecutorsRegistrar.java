/*
 * Stand-in for Firebase concurrent's executors registrar (renamed members): the lazily made shared
 * executors, none of which exist here.
 */
package com.google.firebase.concurrent;

import e2.n_2;

public class ExecutorsRegistrar {
    public static n_2 a;
    public static n_2 b;
    public static n_2 c;
}
