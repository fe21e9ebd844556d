/*
 * Stores a place lookup reply in the activity's shared cache and then runs a follow-up callback.
 * Both happen only if the screen still matches the state captured when the request was made. The
 * constructor takes snapshot values (scroll position, slot, user id, page index, tab, holder), and
 * onResult compares them with live activity state. A mismatch drops the reply entirely.
 */
package app.ui;

import com.draverio.app.MainActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Caches the {@code place} object of a response under {@code cacheKey}, or
 * drops the entry on error, then runs the first callback.
 */
public final class PlaceCacheCallback implements JsonCallback2 {
    public final MainActivity activity;
    public final int token;
    public final int slot;
    public final int[] slots;
    public final String key;
    public final int generation;
    public final String tag;
    public final SectionLayout holder;
    public final String cacheKey;
    public final Runnable[] callbacks;

    public PlaceCacheCallback(MainActivity activity, int token, int slot, int[] slots, String key, int generation, String tag, SectionLayout holder, String cacheKey, Runnable[] callbacks) {
        this.activity = activity;
        this.token = token;
        this.slot = slot;
        this.slots = slots;
        this.key = key;
        this.generation = generation;
        this.tag = tag;
        this.holder = holder;
        this.cacheKey = cacheKey;
        this.callbacks = callbacks;
    }

    @Override
    public void onResult(JSONObject reply, Exception error) {
        final HashMap cache = activity.cache;
        // Apply the result only while the screen state still matches the one
        // the request was made for and the holder is still attached.
        if (token == activity.gridGeneration && slot == slots[0] && key.equals(activity.currentUserId)
                && generation == activity.loadGeneration && tag.equals(activity.currentTab) && holder.getParent() != null) {
            // On error the entry is removed, so later lookups for cacheKey find nothing cached.
            if (error != null) {
                cache.remove(cacheKey);
            } else {
                var place = reply == null ? null : reply.optJSONObject("place");
                // A missing place is still cached, as an empty object, so the absence is
                // remembered too.
                if (place == null) place = new JSONObject();
                // Records the store time inside the cached object. A failure to add it is ignored.
                try { place.put("_checkedAt", System.currentTimeMillis()); } catch (Exception ignored) {}
                // Size bound: with 501 entries the map is emptied before this put and ends with 1.
                // At exactly 500 it grows to 501.
                if (cache.size() > 500) cache.clear();
                cache.put(cacheKey, place);
            }
            // Runs only on the matching path, so a stale reply leaves both the cache and the UI
            // untouched.
            callbacks[0].run();
        }
    }
}
