/*
 * Lifecycle observer that mirrors its owner's started state into the shared controller flag.
 */
package app.savedstate;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class SavedStateRestorer implements LifecycleEventObserver {
    public final SavedStateRegistryController controller;

    public SavedStateRestorer(SavedStateRegistryController owner) {
        this.controller = owner;
    }

    @Override
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        // Only START and STOP change the flag and other events leave it, so it stays true from
        // construction until the first stop.
        if (event == Lifecycle.Event.ON_START) {
            this.controller.started = true;
        } else if (event == Lifecycle.Event.ON_STOP) {
            this.controller.started = false;
        }
    }
}
