/*
 * A lifecycle owner that also exposes its saved state controller.
 */
package app.savedstate;

import androidx.lifecycle.LifecycleOwner;

public interface SavedStateOwner extends LifecycleOwner {
    SavedStateRegistryController getSavedStateController();
}
