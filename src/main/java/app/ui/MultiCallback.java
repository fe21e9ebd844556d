/*
 * Bundles many unrelated callbacks in one object. Each interface method casts first and second to
 * the types its mode expects, so a caller must pair mode with matching objects or the cast fails
 * with ClassCastException. onResult2 fills feed ad slots, a text view or a live-studio entry from
 * a JSON reply, and run builds community API requests. onResult renders a GroupReviewSection's
 * loaded list or the outcome of a restore. apply reads a page of queued events with their metadata
 * from SQLite, while c, b, g and d serve component creation, event deletion, dropped-count
 * recording and task continuations.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Trace;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.FirebaseCommonRegistrar;
import com.draverio.app.MainActivity;
import com.draverio.app.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MultiCallback implements JsonCallback3, JsonRequest, JsonCallback2, q0.b_2, p0.f_2, z1.d_2, z1.a_2, e2.e_2 {
    /**
     * Chooses the branch inside each method. A value with no matching case falls to that method's
     * default branch, so for example run treats mode 3 like any other unlisted mode.
     */
    public final int mode;
    public final Object first;
    public final Object second;

    public MultiCallback(Object obj, Object obj2, int i) {
        this.mode = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public void onResult2(JSONObject jSONObject) {
        int i;
        // In mode 0, first is the activity and second the list of ad slot layouts. In mode 1, they
        // are a TextView and its source string. Any other mode uses the activity and the card that
        // receives the live-studio entry.
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.first;
                ArrayList<LinearLayout> arrayList = (ArrayList) this.second;
                JSONArray optArray = MainActivity.optArray("ads", jSONObject);
                int i2 = 0;
                // Stops at whichever is shorter: 3 ads and 2 slots fill two slots and drop the
                // third ad. A non-object entry leaves its slot untouched but still uses up its
                // index, so ads stay aligned with slots by position.
                while (i2 < optArray.length() && i2 < arrayList.size()) {
                    LinearLayout linearLayout = arrayList.get(i2);
                    final JSONObject optJSONObject = optArray.optJSONObject(i2);
                    if (optJSONObject != null) {
                        SectionLayout addCard = mainActivity.addCard(linearLayout);
                        StringBuilder sb = new StringBuilder();
                        i = i2;
                        sb.append("feed-ad-");
                        sb.append(optJSONObject.optString("id"));
                        // The card is tagged feed-ad plus the ad id, e.g. feed-ad-42, and is also
                        // registered in viewRegistry against the bare id.
                        addCard.setTag(sb.toString());
                        mainActivity.viewRegistry.put(addCard, optJSONObject.optString("id"));
                        addCard.addView(mainActivity.createTextView(mainActivity.localize("إعلان", "Advertisement", "Publicité"), 10, mainActivity.mutedColor));
                        LinearLayout newVerticalLayout = mainActivity.newVerticalLayout();
                        String optString = optJSONObject.optString("title");
                        String optString2 = optJSONObject.optString("image");
                        // An ad with an image shows only the image. Without one it shows the body,
                        // or the title when the body is empty too.
                        if (optString2.isEmpty()) {
                            // Text-only ad: fall back to the title when there is no body
                            String optString3 = optJSONObject.optString("body");
                            if (optString3.isEmpty()) {
                                optString3 = optString;
                            }
                            newVerticalLayout.addView(mainActivity.createTextView(optString3, 14, mainActivity.textColor));
                        } else {
                            mainActivity.addAvatar(newVerticalLayout, optString2, true);
                        }
                        // The title is set as the content description in both branches, so
                        // image-only ads still carry their title.
                        newVerticalLayout.setContentDescription(optString);
                        newVerticalLayout.setOnClickListener(new ActionClickListener(mainActivity, optJSONObject, 6));
                        addCard.addView(newVerticalLayout);
                    } else {
                        i = i2;
                    }
                    i2 = i + 1;
                }
                // Posted once after the loop, even when no ad was placed.
                mainActivity.mainHandler.post(new MainActivityTask(mainActivity, 24));
                return;
            case 1:
                TextView textView = (TextView) this.first;
                String str = (String) this.second;
                // The source string is kept under the translation_source tag (a view tag key must
                // be an id of the app, not a framework one such as android.R.id.text1) and the
                // plain tag is set to TRUE.
                // The reply's text replaces the label, falling back to the source string when the
                // reply has none.
                textView.setTag(R.id.translation_source, str);
                textView.setTag(Boolean.TRUE);
                textView.setText(jSONObject.optString("text", str));
                return;
            default:
                MainActivity mainActivity2 = (MainActivity) this.first;
                SectionLayout roundedLinearLayout = (SectionLayout) this.second;
                // A missing enabled field counts as false and shows the unavailable notice instead
                // of the studio button.
                if (jSONObject.optBoolean("enabled")) {
                    roundedLinearLayout.addView(mainActivity2.createIconButton(mainActivity2.localize("استوديو البث المباشر", "Live studio", "Studio en direct"), R.drawable.wt_live, new MainActivityTask(mainActivity2, 23), true));
                    return;
                } else {
                    roundedLinearLayout.addView(mainActivity2.createTextView(mainActivity2.localize("البث المباشر غير متاح حاليًا", "Broadcasting is currently unavailable", "La diffusion est actuellement indisponible"), 12, mainActivity2.mutedColor));
                    return;
                }
        }
    }

    @Override
    public Object apply(Object obj) {
        p0.h_2 queue = (p0.h_2) this.first;
        i0.i_2 eventPayload = (i0.i_2) this.second;
        SQLiteDatabase database = (SQLiteDatabase) obj;
        p0.a_2 config = queue.e;
        // The payload's own priority is queried first, so its events take the front of the page.
        ArrayList events = queue.d(database, eventPayload, config.b);
        // Fill the remaining page size with events of the other priorities
        for (f0.d_2 priority : f0.d_2.values()) {
            if (priority != eventPayload.c) {
                // Remaining room on the page: with config.b of 100 and 60 events already read, the
                // next priority may add at most 40. Once the page is full the loop stops.
                int size = config.b - events.size();
                if (size <= 0) {
                    break;
                }
                // Copies payload fields a and b but with the other priority, so only the priority
                // differs between queries.
                a3.j6 builder = i0.i_2.a();
                builder.t(eventPayload.a);
                Objects.requireNonNull(priority, "Null priority");
                builder.d = priority;
                builder.c = eventPayload.b;
                events.addAll(queue.d(database, builder.i(), size));
            }
        }
        HashMap hashMap = new HashMap();
        // Builds the selection from the collected ids, e.g. ids 4, 7 and 9 give event_id IN
        // (4,7,9).
        StringBuilder sb = new StringBuilder();
        sb.append("event_id");
        sb.append(" IN (");
        for (int i = 0; i < events.size(); i++) {
            sb.append(((p0.b_2) events.get(i)).a);
            if (i < events.size() - 1) {
                sb.append(',');
            }
        }
        sb.append(')');
        Cursor query = database.query("event_metadata", new String[]{"event_id", "name", "value"}, sb.toString(), null, null, null, null);
        try {
            // Groups each metadata row's name and value into a set per event id.
            while (query.moveToNext()) {
                long eventId = query.getLong(0);
                Set set = (Set) hashMap.get(eventId);
                if (set == null) {
                    set = new HashSet();
                    hashMap.put(eventId, set);
                }
                set.add(new p0.g_2(query.getString(1), query.getString(2)));
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            query.close();
        }
        // Events with metadata are replaced in place by a copy whose payload has every pair added,
        // keeping page order. Events without metadata stay as they are.
        ListIterator listIterator = events.listIterator();
        while (listIterator.hasNext()) {
            p0.b_2 event = (p0.b_2) listIterator.next();
            long id = event.a;
            if (hashMap.containsKey(id)) {
                b1.c_2 c2 = event.c.c();
                for (p0.g_2 metadata : (Set<p0.g_2>) hashMap.get(id)) {
                    c2.a(metadata.a, metadata.b);
                }
                listIterator.set(new p0.b_2(id, event.b, c2.b()));
            }
        }
        return events;
    }

    @Override
    public JSONObject run() throws IOException {
        switch (this.mode) {
            case 2:
                MainActivity mainActivity = (MainActivity) this.first;
                EditText editText = (EditText) this.second;
                StringBuilder sb = new StringBuilder();
                sb.append("/api/community?op=search&q=");
                // Uri.encode escapes the query, so text like a b&c is sent as a%20b%26c and cannot
                // add extra parameters.
                sb.append(Uri.encode(editText.getText().toString()));
                return mainActivity.apiClient.request(sb.toString(), null);
            default:
                SearchTextWatcher searchTextWatcher = (SearchTextWatcher) this.first;
                String str = (String) this.second;
                StringBuilder sb2 = new StringBuilder();
                sb2.append("/api/community?op=search&q=");
                sb2.append(Uri.encode(str));
                return searchTextWatcher.activity.apiClient.request(sb2.toString(), null);
            case 4:
                MainActivity mainActivity2 = (MainActivity) this.first;
                File file = (File) this.second;
                // The recording is a temporary file: remove it once uploaded
                try {
                    return mainActivity2.apiClient.upload(mainActivity2, Uri.fromFile(file), "audio/mp4");
                } finally {
                    file.delete();
                }
            case 5:
                VideoWatchRunnable videoWatchRunnable = (VideoWatchRunnable) this.first;
                String str2 = (String) this.second;
                Object[] objArr = {"op", "mediaView", "id", str2};
                // The body is built from alternating key and value entries: op is mediaView and id
                // is the media id.
                return videoWatchRunnable.activity.apiClient.request("/api/community", MainActivity.jsonOf(objArr));
        }
    }

    @Override
    public void onResult(JSONObject jSONObject, Exception exc) {
        switch (this.mode) {
            case 7: {
                GroupReviewSection section = (GroupReviewSection) this.first;
                JSONObject cursor = (JSONObject) this.second;
                View moreButton = section.loadMoreButton;
                TextView statusText = section.statusText;
                MainActivity activity = section.activity;
                SectionLayout card = section.container;
                LinkedHashMap items = section.cache;
                // Replies that arrive once the section is no longer active are ignored entirely,
                // leaving views and the loading flag untouched.
                if (section.canLoad()) {
                    section.loading = false;
                    GroupReviewSection.setTreeEnabled(card, true);
                    // Success needs no exception, a reply and an items array. Anything else shows
                    // an error and keeps what was loaded before.
                    if (exc == null && jSONObject != null && jSONObject.optJSONArray("items") != null) {
                        // A request without cursor starts a fresh list
                        if (cursor == null) {
                            items.clear();
                        }
                        JSONArray array = jSONObject.optJSONArray("items");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            // Items without an id are skipped. Because they are keyed by id in a
                            // LinkedHashMap, a repeated id overwrites the earlier item but keeps
                            // its first position, so overlapping pages do not duplicate rows.
                            if (item != null && !item.optString("id").isEmpty()) {
                                items.put(item.optString("id"), item);
                            }
                        }
                        JSONObject next = jSONObject.optJSONObject("next");
                        section.pendingCursor = next;
                        // The next cursor survives only with a non-negative before and a non-empty
                        // beforeId. For example, before 0 with beforeId x is kept, while a missing
                        // before reads as -1 and ends paging.
                        if (next != null
                                && (next.optLong("before", -1L) < 0L || section.pendingCursor.optString("beforeId").isEmpty())) {
                            section.pendingCursor = null;
                        }
                        LinearLayout list = section.listContainer;
                        // The whole list is redrawn from the map on every load, so earlier pages
                        // are rebuilt alongside new ones.
                        list.removeAllViews();
                        String status;
                        if (items.isEmpty()) {
                            status = activity.localize("لا يوجد محتوى محجوب بقرار المجموعة",
                                    "No content hidden by a group decision",
                                    "Aucun contenu masqué par le groupe");
                        } else {
                            status = "";
                        }
                        statusText.setText(status);
                        for (JSONObject item : (Collection<JSONObject>) items.values()) {
                            SectionLayout itemCard = activity.addCard(list);
                            itemCard.setTag("group-review-item-" + item.optString("id"));
                            // Items that cannot be previewed show only a notice, but the restore
                            // button below is added either way.
                            if (item.optBoolean("canPreview")) {
                                itemCard.addView(activity.createTextView(item.optString("author",
                                        activity.localize("عضو", "Member", "Membre")), 12, activity.textColor));
                                if (!item.optString("title").isEmpty()) {
                                    itemCard.addView(activity.createTextView(item.optString("title"), 12, activity.textColor));
                                }
                                if (!item.optString("body").isEmpty()) {
                                    itemCard.addView(activity.createTextView(item.optString("body"), 12, activity.textColor));
                                }
                                if (!item.optString("media").isEmpty()) {
                                    String label = activity.localize("عرض المرفق",
                                            "View attachment", "Voir la pièce jointe");
                                    itemCard.addView(activity.createTextButton(new MediaOrModerationTask(section, item, 0), label, false));
                                }
                            } else {
                                itemCard.addView(activity.createTextView(activity.localize("لا تسمح إعدادات جمهور هذا المحتوى بمعاينته.",
                                        "This content’s audience does not allow you to preview it.",
                                        "L’audience ne vous permet pas de prévisualiser ce contenu."), 11,
                                        activity.mutedColor));
                            }
                            String label = activity.localize("استعادة الظهور",
                                    "Restore visibility", "Rétablir la visibilité");
                            View restoreButton = activity.createTextButton(new MediaOrModerationTask(section, item, 1), label, false);
                            // Tagged per item, e.g. group-restore-42, alongside the card's
                            // group-review-item-42 tag.
                            restoreButton.setTag("group-restore-" + item.optString("id"));
                            itemCard.addView(restoreButton);
                        }
                        // The more button shows only while a usable next cursor remains.
                        moreButton.setVisibility(section.pendingCursor == null ? View.GONE : View.VISIBLE);
                        // loading was cleared above, so this leaves the card enabled.
                        GroupReviewSection.setTreeEnabled(card, !section.loading);
                    } else {
                        // The exception's message is preferred. A null reply or a missing items
                        // array falls back to the localized text.
                        statusText.setText(exc != null && exc.getMessage() != null ? exc.getMessage()
                                : activity.localize("تعذر تحميل قرارات المجموعة",
                                "Could not load group decisions", "Décisions du groupe indisponibles"));
                        moreButton.setVisibility(section.pendingCursor == null ? View.GONE : View.VISIBLE);
                    }
                }
                return;
            }
            default: {
                GroupReviewSection section = (GroupReviewSection) this.first;
                String postId = (String) this.second;
                MainActivity activity = section.activity;
                if (section.canLoad()) {
                    section.loading = false;
                    GroupReviewSection.setTreeEnabled(section.container, true);
                    // A failed restore reports the exception message, or the localized fallback
                    // when it has none.
                    if (exc != null) {
                        section.statusText.setText(exc.getMessage() == null
                                ? activity.localize("تعذرت الاستعادة",
                                "Could not restore", "Restauration impossible") : exc.getMessage());
                    } else {
                        // Mark the cached post as visible again, then reload the list
                        JSONObject post = activity.findPost(postId);
                        // Only a cached post with a non-empty id is updated. A failed put is
                        // ignored so the reload still runs.
                        if (!post.optString("id").isEmpty()) {
                            try {
                                post.put("moderation_state", "visible");
                            } catch (Exception ignored) {
                            }
                        }
                        // Reloading with a null cursor clears the items and refetches the first
                        // page.
                        section.loadPage(null);
                    }
                }
                return;
            }
        }
    }

    @Override
    public Object c(e2.t_2 container) {
        switch (this.mode) {
            case 14: {
                String name = (String) this.first;
                RequestHandler extractor = (RequestHandler) this.second;
                Context context = (Context) container.a(Context.class);
                String version;
                // Each kind yields an empty string when the information is unavailable, so the
                // result always holds a non-null value.
                switch (extractor.kind) {
                    case 6: {
                        // Target SDK
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        if (applicationInfo != null) {
                            version = String.valueOf(applicationInfo.targetSdkVersion);
                            break;
                        }
                        version = "";
                        break;
                    }
                    case 7: {
                        // Minimum SDK
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        if (applicationInfo != null) {
                            version = String.valueOf(applicationInfo.minSdkVersion);
                            break;
                        }
                        version = "";
                        break;
                    }
                    case 8: {
                        // Device form factor
                        int sdk = Build.VERSION.SDK_INT;
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                            version = "tv";
                            break;
                        }
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                            version = "watch";
                            break;
                        }
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                            version = "auto";
                            break;
                        }
                        if (sdk >= 26 && context.getPackageManager()
                                .hasSystemFeature("android.hardware.type.embedded")) {
                            version = "embedded";
                            break;
                        }
                        version = "";
                        break;
                    }
                    default: {
                        // Installer package
                        String installerPackageName = context.getPackageManager()
                                .getInstallerPackageName(context.getPackageName());
                        if (installerPackageName != null) {
                            version = FirebaseCommonRegistrar.a(installerPackageName);
                            break;
                        }
                        version = "";
                        break;
                    }
                }
                return new y2.a_2(name, version);
            }
            default: {
                String name = (String) this.first;
                e2.b_2 component = (e2.b_2) this.second;
                try {
                    // The factory call runs inside a named trace section. finally ends the section
                    // even when creation throws, keeping begin and end paired.
                    Trace.beginSection(name);
                    return component.f.c(container);
                } finally {
                    Trace.endSection();
                }
            }
        }
    }

    @Override
    public Object b() {
        switch (this.mode) {
            case 9: {
                o0.f_2 uploader = (o0.f_2) this.first;
                Iterable eventIds = (Iterable) this.second;
                p0.h_2 store = (p0.h_2) uploader.c;
                // An empty id set runs no statement at all.
                if (eventIds.iterator().hasNext()) {
                    String sql = "DELETE FROM events WHERE _id in " + p0.h_2.g(eventIds);
                    store.a().compileStatement(sql).execute();
                }
                return null;
            }
            default: {
                o0.f_2 uploader = (o0.f_2) this.first;
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) this.second).entrySet()) {
                    p0.c_2 store = uploader.i;
                    // Each count is widened from int to long and recorded against its key with the
                    // INVALID_PAYLOD reason.
                    long count = ((Integer) entry.getValue()).intValue();
                    String key = (String) entry.getKey();
                    ((p0.h_2) store).e(count, l0.c_2.INVALID_PAYLOD, key);
                }
                return null;
            }
        }
    }

    @Override
    public void g(z1.o_2 task) {
        ((w2.h_2) this.first).a((Intent) this.second);
    }

    @Override
    public Object d(z1.o_2 task) {
        w2.j_2 registry = (w2.j_2) this.first;
        String str = (String) this.second;
        synchronized (registry) {
            ((e.b_2) registry.b).remove(str);
        }
        return task;
    }
}
