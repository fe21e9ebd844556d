/*
 * Stand-in for Firebase components' ComponentContainer (renamed here), passed to a factory.
 */
package components;

public interface TransformInput {
}
