/*
 * Stand-in for Kotlin's ClassReference (renamed): javaClass gives the referenced Java class.
 */
package jvm;

import reflect.KClass;

public class ClassReference implements KClass<Object> {
    public Class<?> javaClass() {
        return null;
    }
}
