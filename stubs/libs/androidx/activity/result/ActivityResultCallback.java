/*
 * Stand-in for AndroidX's ActivityResultCallback: the single callback method the app implements.
 */
package androidx.activity.result;

public interface ActivityResultCallback {
    void onActivityResult(Object result);
}
