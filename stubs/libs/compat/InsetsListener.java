/*
 * Stand-in for AndroidX core's OnApplyWindowInsetsListener (renamed here).
 */
package compat;

public interface InsetsListener {
    InsetsHolder applyInsets(InsetsHolder insets);
}
