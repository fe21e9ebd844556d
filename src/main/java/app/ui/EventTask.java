/*
 * Packs several unrelated callback bodies into one task object with three untyped slots (target,
 * arg, data) and an integer mode. Each interface method casts those slots to the types its mode
 * expects, so a mode that does not match the slot contents fails with a ClassCastException when it
 * runs. The UI modes render a page profile, cache a view count, confirm an announcement, and post
 * comment or reaction requests, handing cleanup back through the activity's main handler. The
 * storage modes write an event into SQLite, splitting large payloads into numbered chunks, read
 * stored events back by reassembling those chunks, and build a dropped-event report with metrics.
 * execute() stores through a mode-8 task inside a transaction, and registerToken persists a
 * messaging token and broadcasts it when it changed.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import builders.Builder;
import com.google.firebase.messaging.FirebaseMessaging;
import com.draverio.app.MainActivity;
import com.draverio.app.R;
import common.BundleFactory;
import events.EventData;
import events.EventHandler;
import events.EventPayload;
import metrics.DroppedEvent;
import metrics.LogBatch;
import metrics.LogResult;
import metrics.Metrics;
import metrics.Reason;
import metrics.TimeWindow;
import metrics.Window;
import persistence.QueueLimits;
import persistence.SchedulerQueue;
import persistence.StoredEvent;
import persistence.Task;
import priority.PriorityMapper;
import scheduling.EventScheduler;
import storage.Store;
import support.Broadcaster;
import support.TaskSource;
import support.TokenState;
import synchronization.Transformer;
import tasks.ContactSaveHelper;
import tasks.TokenCallback;
import transport.Encoding;
import transport.Priority;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The mode decides which branch runs: onResult2 handles 0, 1 and any other value; apply handles 7,
 * 8 and any other; run handles 2, 4 and any other; execute and registerToken never read the mode.
 */
public final class EventTask implements JsonCallback3, JsonRequest, Transformer, Task, TokenCallback, q0.b_2 {
    /**
     * Receiver of the work, cast per branch to an activity, a comments view, a scheduler, a
     * messaging instance or an event queue.
     */
    public final Object target;
    /**
     * Second input, cast per branch, for example a page id, an event, a list to fill or a comment
     * id.
     */
    public final Object arg;
    /**
     * Third input, cast per branch, for example a layout, an event context, a dialog or a request
     * payload.
     */
    public final Object data;
    // Selects which callback body runs.
    public final int mode;

    /**
     * Fixes mode 4 for run(); note the comment id goes into arg and the payload into data, the
     * reverse of the parameter order.
     */
    public EventTask(CommentEditor view, JSONObject payload, String commentId) {
        this.mode = 4;
        this.target = view;
        this.data = payload;
        this.arg = commentId;
    }

    /**
     * General form; the caller must pick a mode whose casts match the three objects passed, since
     * nothing checks them here.
     */
    public EventTask(Object target, Object arg, Object data, int mode) {
        this.mode = mode;
        this.target = target;
        this.arg = arg;
        this.data = data;
    }

    @Override
    public void onResult2(JSONObject eventData) {
        // Any mode other than 0 and 1 falls to the default branch, which expects an activity, a
        // JSON payload and an AlertDialog.
        switch (this.mode) {
            case 0:
                MainActivity app = (MainActivity) this.target;
                String pageId = (String) this.arg;
                LinearLayout page = (LinearLayout) this.data;
                JSONObject pageData = eventData.optJSONObject("page");
                // When the response carries no "page" object nothing is rendered and the method
                // returns.
                if (pageData != null) {
                    app.upsertEntity(pageData);
                    JSONObject meta = MainActivity.parseMeta(pageData);
                    // Builds a profile-shaped entity so the identity header can render a page:
                    // page id as id, title as name, and the meta category placed in the "city"
                    // slot.
                    JSONObject profileEntity = MainActivity.jsonOf("id", pageId, "name", pageData.optString("title"), "avatar", meta.optString("avatar"), "verified", pageData.optInt("verified"), "city", meta.optString("category"));
                    ViewGroup pageHeader = app.buildIdentityHeader(pageData.optString("media"), profileEntity);
                    // Removing before inserting at index 0 moves a header that is already a child
                    // of contentLayout2 to the top instead of letting addView throw for a view
                    // that still has a parent.
                    app.contentLayout2.removeView(pageHeader);
                    app.contentLayout2.addView(pageHeader, 0);
                    LinearLayout pageDetails = app.newVerticalLayout();
                    pageDetails.setPadding(app.dp(16.0f), app.dp(16.0f), app.dp(16.0f), 0);
                    pageHeader.addView(pageDetails);
                    ViewGroup actionsRow = app.createRow();
                    // Label and icon both ask hasEdge for a "follow" edge from the current user to
                    // this page; the like button below uses a "page_like" edge for its selected
                    // state.
                    String followLabel = app.hasEdge(app.currentUserId, pageId, "follow") ? app.localize("تتابعها", "Following", "Abonné") : app.localize("متابعة", "Follow", "Suivre");
                    int followIcon = app.hasEdge(app.currentUserId, pageId, "follow") ? R.drawable.wt_check : R.drawable.wt_plus;
                    // Width 0 with weight 1 makes the three buttons share the row equally; their
                    // 46dp height is then lowered to 42dp by the loop below.
                    actionsRow.addView(app.createIconButton(followLabel, followIcon, new ActivityRunnable(28, app, pageId), false), new LinearLayout.LayoutParams(0, app.dp(46.0f), 1.0f));
                    actionsRow.addView(app.createIconButton(app.localize("أعجبتني", "Like", "J’aime"), R.drawable.wt_like, new ActivityRunnable(29, app, pageId), app.hasEdge(app.currentUserId, pageId, "page_like")), new LinearLayout.LayoutParams(0, app.dp(46.0f), 1.0f));
                    actionsRow.addView(app.createIconButton(app.localize("رسالة", "Message", "Message"), R.drawable.wt_message, new SocketEventTask(app, pageData, 16), true), new LinearLayout.LayoutParams(0, app.dp(46.0f), 1.0f));
                    // Only Button children are restyled (11sp text, 42dp height); any other child
                    // keeps its layout params.
                    for (int buttonIndex = 0; buttonIndex < actionsRow.getChildCount(); buttonIndex++) {
                        View child = actionsRow.getChildAt(buttonIndex);
                        if (child instanceof android.widget.Button) {
                            android.widget.Button btn = (android.widget.Button) child;
                            btn.setTextSize((float) 11);
                            btn.setMinHeight(app.dp(42.0f));
                            btn.setMinimumHeight(app.dp(42.0f));
                            android.view.ViewGroup.LayoutParams params = btn.getLayoutParams();
                            if (params != null) {
                                params.height = app.dp(42.0f);
                                btn.setLayoutParams(params);
                            }
                        }
                    }
                    pageDetails.addView(actionsRow);
                    app.addDivider(pageDetails, 12);
                    pageDetails.addView(app.createTextView(pageData.optString("body"), 13, app.mutedColor));
                    JSONObject stats = eventData.optJSONObject("stats");
                    if (stats != null) {
                        // The follower line appears only when a stats object is present; optLong
                        // gives 0 if "followers" is absent.
                        pageDetails.addView(app.createTextView(stats.optLong("followers") + " " + app.localize("متابعين", "followers", "abonnés"), 12, app.textColor));
                    }
                    // Any non-empty role shows the manage button; optString returns an empty
                    // string when "role" is missing, hiding it.
                    if (!eventData.optString("role").isEmpty()) {
                        pageDetails.addView(app.createIconButton(app.localize("إدارة الصفحة", "Manage page", "Gérer la page"), R.drawable.wt_settings, new MainActivityTask(app, 20), false));
                    }
                    String[] tabs = new String[]{app.localize("الكل", "All", "Tout"), app.localize("حول الصفحة", "About", "À propos"), app.localize("المتابعون", "Followers", "Abonnés"), app.localize("الصور", "Photos", "Photos"), app.localize("الفيديوهات", "Videos", "Vidéos")};
                    LinearLayout tabContent = app.newVerticalLayout();
                    // Tabs start at app.badgeCount and tab changes go to the consumer with the same
                    // eventData; the next lines render the initial tab directly because selecting
                    // the starting tab is not assumed to fire the consumer.
                    app.addSegmentedTabs(page, tabs, app.badgeCount, new LayoutIndexConsumer(app, tabContent, eventData, 1));
                    page.addView(tabContent);
                    app.populatePageTab(tabContent, eventData, app.badgeCount);
                    return;
                }
                return;
            case 1:
                MainActivity app2 = (MainActivity) this.target;
                String activityId = (String) this.arg;
                TextView statsView = (TextView) this.data;
                // The count goes into bookmarkState and the current time into cachedViews, both
                // keyed by the activity id; a missing "views" key stores and shows 0.
                long views = eventData.optLong("views");
                app2.bookmarkState.put(activityId, views);
                app2.cachedViews.put(activityId, System.currentTimeMillis());
                statsView.setText(views + " " + app2.localize("مشاهدات", "views", "vues"));
                return;
            default:
                MainActivity app3 = (MainActivity) this.target;
                JSONObject payload = (JSONObject) this.arg;
                AlertDialog dialog = (AlertDialog) this.data;
                // The dialog text is target name, recipient count, a blank line, then title and
                // body; sending is left to the kind-6 UiTask2 given to confirmAction, which
                // carries the payload, response and dialog.
                app3.confirmAction(app3.localize("إرسال التنبيه", "Send announcement", "Envoyer la notification"), eventData.optString("targetName") + "\n" + eventData.optInt("count") + " " + app3.localize("مستلمًا", "recipients", "destinataires") + "\n\n" + payload.optString("title") + "\n" + payload.optString("body"), new UiTask2(app3, payload, eventData, dialog, 6));
                return;
        }
    }

    @Override
    public Object execute() {
        // target, arg and data here are a scheduler, an event context and an event; the mode is
        // ignored.
        EventScheduler scheduler = (EventScheduler) this.target;
        EventPayload context = (EventPayload) this.arg;
        EventHandler event = (EventHandler) this.data;
        SchedulerQueue eventStore = (SchedulerQueue) scheduler.eventStore;
        Priority priority = context.priority;
        String transportName = event.transportName;
        String backendName = context.backendName;
        String tag = BundleFactory.logTag("SQLiteEventStore");
        // Level 3 is Log.DEBUG, so the message is built only when debug logging is enabled for the
        // tag.
        if (Log.isLoggable(tag, 3)) {
            Log.d(tag, "Storing event with priority=" + priority + ", name=" + transportName + " for destination " + backendName);
        }
        // The mode-8 task receives the event in arg and the context in data, matching the casts in
        // apply's case 8, and runs inside the queue's transaction.
        eventStore.inTransaction(new EventTask(eventStore, event, context, 8));
        // Work is scheduled for the context after the store call returns, whether the event was
        // inserted or dropped for lack of space.
        scheduler.workScheduler.schedule(context, 1, false);
        return null;
    }

    // The same critical section, as the event store's f() runs it.
    @Override
    public Object b() {
        return execute();
    }

    @Override
    public ContactSaveHelper registerToken(Object result) {
        FirebaseMessaging instance = (FirebaseMessaging) this.target;
        String senderId = (String) this.arg;
        TokenState tokenToUpgrade = (TokenState) this.data;
        String token = (String) result;
        Store store = FirebaseMessaging.d(instance.b);
        String subtype = instance.e();
        String appVersion = instance.h.getAppVersion();
        // Locking the store serializes the encode-and-write so concurrent registrations cannot
        // interleave their preference edits.
        synchronized (store) {
            long identifier = System.currentTimeMillis();
            // The stored value combines token, app version and the current time; when encode
            // returns null nothing is written but the broadcast check still runs.
            String combinedToken = TokenState.encode(token, appVersion, identifier);
            if (combinedToken != null) {
                SharedPreferences.Editor edit = store.preferences.edit();
                edit.putString(Store.tokenKey(subtype, senderId), combinedToken);
                // commit() writes synchronously, so the token is persisted before any broadcast
                // below.
                edit.commit();
            }
        }
        // A broadcast happens when there was no prior token or it differs; an identical refreshed
        // token is re-saved with a new timestamp but not announced.
        if (tokenToUpgrade == null || !token.equals(tokenToUpgrade.token)) {
            instance.a.checkActive();
            // Only the app named "[DEFAULT]" gets the NEW_TOKEN intent dispatched.
            if ("[DEFAULT]".equals(instance.a.name)) {
                if (Log.isLoggable("FirebaseMessaging", 3)) {
                    instance.a.checkActive();
                    Log.d("FirebaseMessaging", "Invoking onNewToken for app: " + instance.a.name);
                }
                Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN");
                intent.putExtra("token", token);
                new Broadcaster(instance.b).dispatch(intent);
            }
        }
        // Returns an already completed task holding the token, so callers chaining on it continue
        // at once.
        return BundleFactory.completedTask(token);
    }

    @Override
    public Object apply(Object offset) {
        // Every branch of apply works on the same SchedulerQueue held in target.
        SchedulerQueue eventStore = (SchedulerQueue) this.target;
        switch (this.mode) {
            case 7:
                ArrayList<StoredEvent> events = (ArrayList) this.arg;
                EventPayload payload = (EventPayload) this.data;
                Cursor cursor = (Cursor) offset;
                // Column order expected: 0 id, 1 transport name, 2 event millis, 3 uptime millis,
                // 4 encoding name, 5 inline payload, 6 code, 7 inline flag.
                while (cursor.moveToNext()) {
                    long eventId = cursor.getLong(0);
                    boolean inlinePayload = cursor.getInt(7) != 0;
                    Builder eventBuilder = new Builder();
                    eventBuilder.metadata = new HashMap();
                    String string = cursor.getString(1);
                    // A null transport name aborts the whole read with a NullPointerException
                    // rather than skipping the row.
                    if (string == null) {
                        throw new NullPointerException("Null transportName");
                    }
                    eventBuilder.transportName = string;
                    eventBuilder.eventMillis = Long.valueOf(cursor.getLong(2));
                    eventBuilder.uptimeMillis = Long.valueOf(cursor.getLong(3));
                    if (inlinePayload) {
                        String payloadEncoding = cursor.getString(4);
                        Encoding loadedEncoding;
                        // A null encoding column falls back to SchedulerQueue.DEFAULT_ENCODING;
                        // the non-inline path below does the same.
                        if (payloadEncoding == null) {
                            loadedEncoding = SchedulerQueue.DEFAULT_ENCODING;
                        } else {
                            loadedEncoding = new Encoding(payloadEncoding);
                        }
                        byte[] payloadBytes = cursor.getBlob(5);
                        eventBuilder.payload = new EventData(loadedEncoding, payloadBytes);
                    } else {
                        String payloadEncoding2 = cursor.getString(4);
                        Encoding encoding2;
                        if (payloadEncoding2 == null) {
                            encoding2 = SchedulerQueue.DEFAULT_ENCODING;
                        } else {
                            encoding2 = new Encoding(payloadEncoding2);
                        }
                        // Chunks come back ordered by sequence_num, so concatenating them in
                        // cursor order restores the original byte order.
                        Cursor chunkCursor = eventStore.getDatabase().query("event_payloads", new String[]{"bytes"}, "event_id = ?", new String[]{String.valueOf(eventId)}, null, null, "sequence_num");
                        byte[] compositePayloadBytes;
                        try {
                            List<byte[]> chunks = new ArrayList<>();
                            int totalLength = 0;
                            // Two passes: first total the chunk lengths, then copy into one
                            // exact-size array; chunks of 4, 4 and 2 bytes give a 10-byte array
                            // filled at offsets 0, 4 and 8, and no chunks give an empty array.
                            while (chunkCursor.moveToNext()) {
                                byte[] chunk = chunkCursor.getBlob(0);
                                chunks.add(chunk);
                                totalLength += chunk.length;
                            }
                            compositePayloadBytes = new byte[totalLength];
                            int offset2 = 0;
                            for (int i = 0; i < chunks.size(); i++) {
                                byte[] chunkPart = chunks.get(i);
                                System.arraycopy(chunkPart, 0, compositePayloadBytes, offset2, chunkPart.length);
                                offset2 += chunkPart.length;
                            }
                        } finally {
                            // The chunk cursor is closed even if reading or copying throws.
                            chunkCursor.close();
                        }
                        eventBuilder.payload = new EventData(encoding2, compositePayloadBytes);
                    }
                    // The code is set only when the column is not NULL; otherwise the builder
                    // leaves it unset.
                    if (!cursor.isNull(6)) {
                        eventBuilder.code = Integer.valueOf(cursor.getInt(6));
                    }
                    EventHandler eventHandler = eventBuilder.build();
                    // Every event read in this pass is paired with the same context passed in
                    // data.
                    events.add(new StoredEvent(eventId, payload, eventHandler));
                }
                return null;
            case 8:
                EventHandler event = (EventHandler) this.arg;
                EventData eventPayload = event.payload;
                String destination = event.transportName;
                EventPayload payload2 = (EventPayload) this.data;
                SQLiteDatabase database = (SQLiteDatabase) offset;
                Integer num = Integer.valueOf(0);
                // Database size is page_size times page_count; for example 4096-byte pages times
                // 250 pages is 1,024,000 bytes.
                long pageCount = eventStore.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong();
                long databaseSize = eventStore.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
                Long newEventId;
                // At or above the limit the event is not inserted: one drop is recorded as
                // CACHE_FULL for this transport and -1 is returned as the id.
                if (databaseSize >= eventStore.limits.maxStorageSizeInBytes) {
                    eventStore.recordDropped(1, Reason.CACHE_FULL, destination);
                    newEventId = -1L;
                } else {
                    // An existing context row is reused; otherwise one is inserted with
                    // next_request_ms 0 and extras Base64-encoded with default flags when present.
                    Long contextId = SchedulerQueue.findContextId(database, payload2);
                    long contextId2;
                    if (contextId != null) {
                        contextId2 = contextId;
                    } else {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("backend_name", payload2.backendName);
                        contentValues.put("priority", PriorityMapper.toInt(payload2.priority));
                        contentValues.put("next_request_ms", num);
                        if (payload2.extras != null) {
                            contentValues.put("extras", Base64.encodeToString(payload2.extras, 0));
                        }
                        contextId2 = database.insert("transport_contexts", null, contentValues);
                    }
                    QueueLimits queueLimits = eventStore.limits;
                    int maxBlobByteSizePerRow = queueLimits.maxBlobByteSizePerRow;
                    byte[] payloadBytes2 = eventPayload.bytes;
                    // A payload exactly equal to the per-row limit still counts as inline.
                    boolean fitsInline = payloadBytes2.length <= maxBlobByteSizePerRow;
                    ContentValues contentValues2 = new ContentValues();
                    contentValues2.put("context_id", contextId2);
                    contentValues2.put("transport_name", destination);
                    contentValues2.put("timestamp_ms", event.eventMillis);
                    contentValues2.put("uptime_ms", event.uptimeMillis);
                    contentValues2.put("payload_encoding", eventPayload.encoding.name);
                    contentValues2.put("code", event.code);
                    contentValues2.put("num_attempts", num);
                    contentValues2.put("inline", fitsInline);
                    // Non-inline events keep an empty blob in the events row; their bytes live
                    // only in event_payloads.
                    contentValues2.put("payload", fitsInline ? payloadBytes2 : new byte[0]);
                    long newEventId2 = database.insert("events", null, contentValues2);
                    // Payloads larger than one row are stored as numbered chunks.
                    if (!fitsInline) {
                        // Chunk count rounds up: 2500 bytes with a 1000-byte limit gives 3 chunks
                        // covering [0,1000), [1000,2000) and [2000,2500), numbered 1 to 3, the
                        // order the read path sorts by.
                        int numChunks = (int) Math.ceil(((double) payloadBytes2.length) / ((double) maxBlobByteSizePerRow));
                        for (int sequenceNum = 1; sequenceNum <= numChunks; sequenceNum++) {
                            int startFrom = (sequenceNum - 1) * maxBlobByteSizePerRow;
                            int endAt = Math.min(sequenceNum * maxBlobByteSizePerRow, payloadBytes2.length);
                            byte[] chunkBytes = Arrays.copyOfRange(payloadBytes2, startFrom, endAt);
                            ContentValues chunkValues = new ContentValues();
                            chunkValues.put("event_id", newEventId2);
                            chunkValues.put("sequence_num", sequenceNum);
                            chunkValues.put("bytes", chunkBytes);
                            database.insert("event_payloads", null, chunkValues);
                        }
                    }
                    // Each metadata entry becomes its own event_metadata row tied to the new event
                    // id.
                    for (Map.Entry<String, String> entry : Collections.unmodifiableMap(event.metadata).entrySet()) {
                        ContentValues contentValues3 = new ContentValues();
                        contentValues3.put("event_id", newEventId2);
                        contentValues3.put("name", (String) entry.getKey());
                        contentValues3.put("value", (String) entry.getValue());
                        database.insert("event_metadata", null, contentValues3);
                    }
                    newEventId = newEventId2;
                }
                // Returns the new events row id, or -1 when the store was full.
                return newEventId;
            default:
                // arg is a map filled per transport name, data is the request object collecting
                // batches, metrics, window and namespace.
                HashMap<String, List<DroppedEvent>> droppedEvents = (HashMap) this.arg;
                TaskSource logRequest = (TaskSource) this.data;
                ArrayList requestLogBatches = (ArrayList) logRequest.batches;
                Cursor cursorEvents = (Cursor) offset;
                eventStore.getClass();
                while (cursorEvents.moveToNext()) {
                    String transportName = cursorEvents.getString(0);
                    int code = cursorEvents.getInt(1);
                    Reason reason = Reason.REASON_UNKNOWN;
                    // Code 0 stays REASON_UNKNOWN and codes 1 to 6 map to specific reasons; any
                    // other code logs a warning and also stays REASON_UNKNOWN.
                    if (code != 0) {
                        if (code == 1) {
                            reason = Reason.MESSAGE_TOO_OLD;
                        } else if (code == 2) {
                            reason = Reason.CACHE_FULL;
                        } else if (code == 3) {
                            reason = Reason.PAYLOAD_TOO_BIG;
                        } else if (code == 4) {
                            reason = Reason.MAX_RETRIES_REACHED;
                        } else if (code == 5) {
                            reason = Reason.INVALID_PAYLOD;
                        } else if (code == 6) {
                            reason = Reason.SERVER_ERROR;
                        } else {
                            BundleFactory.logWarning("SQLiteEventStore", "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN", Integer.valueOf(code));
                        }
                    }
                    long dropEventId = cursorEvents.getLong(2);
                    // The first drop seen for a transport creates its list; later rows append to
                    // it.
                    if (!droppedEvents.containsKey(transportName)) {
                        droppedEvents.put(transportName, new ArrayList());
                    }
                    ((List) droppedEvents.get(transportName)).add(new DroppedEvent(dropEventId, reason));
                }
                // One LogBatch per transport, each holding an unmodifiable view of that
                // transport's drop list.
                for (Map.Entry<String, List<DroppedEvent>> entry2 : droppedEvents.entrySet()) {
                    int batchDefault = LogBatch.DEFAULT_VALUE;
                    new ArrayList();
                    String transportName2 = (String) entry2.getKey();
                    List droppedEventsList = Collections.unmodifiableList((List) entry2.getValue());
                    requestLogBatches.add(new LogBatch(transportName2, droppedEventsList));
                }
                long nowMs = eventStore.clock.getTime();
                SQLiteDatabase db = eventStore.getDatabase();
                // The last upload time is read inside its own transaction and paired with the
                // clock's current time in Metrics.
                db.beginTransaction();
                Metrics logEventRequestMetrics;
                try {
                    Cursor cursor3 = db.rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1", new String[0]);
                    try {
                        cursor3.moveToNext();
                        logEventRequestMetrics = new Metrics(cursor3.getLong(0), nowMs);
                        cursor3.close();
                        // Marking success before endTransaction lets the read transaction finish
                        // as committed rather than rolled back.
                        db.setTransactionSuccessful();
                    } catch (Throwable th) {
                        cursor3.close();
                        throw th;
                    }
                } finally {
                    db.endTransaction();
                }
                logRequest.metrics = logEventRequestMetrics;
                long pageCount2 = eventStore.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong();
                long pageSizeInBytes = pageCount2 * eventStore.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong();
                long maxStorageSize = QueueLimits.DEFAULT.maxStorageSizeInBytes;
                // The window pairs the current size with the default queue limit's maximum storage
                // size.
                TimeWindow timeWindow = new TimeWindow(pageSizeInBytes, maxStorageSize);
                logRequest.window = new Window(timeWindow);
                logRequest.namespace = (String) eventStore.namespaceProvider.get();
                // The result is assembled from the fields just set on the request, with the batch
                // list wrapped as unmodifiable.
                return new LogResult((Metrics) logRequest.metrics, Collections.unmodifiableList(requestLogBatches), (Window) logRequest.window, (String) logRequest.namespace);
        }
    }

    @Override
    public JSONObject run() throws IOException {
        // Mode 2 is a plain post whose IOException reaches the caller; modes 4 and others post to
        // the community endpoint and turn most failures into marker objects.
        switch (this.mode) {
            case 2:
                MainActivity app = (MainActivity) this.target;
                String endpoint = (String) this.arg;
                JSONObject action = (JSONObject) this.data;
                return app.apiClient.post(endpoint, action);
            case 4:
                CommentEditor view = (CommentEditor) this.target;
                JSONObject payload = (JSONObject) this.data;
                String commentId = (String) this.arg;
                MainActivity app2 = view.activity;
                Handler mainHandler = app2.mainHandler;
                JSONObject postRequest;
                try {
                    postRequest = app2.apiClient.post("/api/community", payload);
                } catch (Exception e) {
                    // Auth failures propagate; other errors become a failure marker.
                    if (!(e instanceof HttpStatusException) || ((HttpStatusException) e).statusCode != 401) {
                        Boolean failed = Boolean.TRUE;
                        // Falls back to a localized retry message when the exception carries no
                        // message.
                        String errorMessage = e.getMessage() == null ? app2.localize("تعذر إكمال الإجراء. حاول مجددًا.", "Could not complete the action. Retry.", "Action impossible. Réessayez.") : e.getMessage();
                        postRequest = MainActivity.jsonOf("_commentActionFailed", failed, "error", errorMessage);
                        return postRequest;
                    } else {
                        throw e;
                    }
                } finally {
                    // Runs on every exit, including the early marker return and a rethrown 401, so
                    // the pending entry for this comment is always cleared on the main thread.
                    mainHandler.post(new RemoveEntryTask(view, commentId, 0));
                }
                return postRequest;
            default:
                CommentEditor view2 = (CommentEditor) this.target;
                String commentReactionCommentId = (String) this.arg;
                String reactionRequestType = (String) this.data;
                MainActivity app3 = view2.activity;
                Handler mainHandler2 = app3.mainHandler;
                JSONObject postReaction;
                try {
                    // The reaction request sends op "commentReact" with the comment id and the
                    // reaction type as value.
                    postReaction = app3.apiClient.post("/api/community", MainActivity.jsonOf("op", "commentReact", "id", commentReactionCommentId, "value", reactionRequestType));
                } catch (Exception e) {
                    if (!(e instanceof HttpStatusException) || ((HttpStatusException) e).statusCode != 401) {
                        // Unlike the comment path, this failure marker carries no error message.
                        postReaction = MainActivity.jsonOf("_commentReactionFailed", Boolean.TRUE);
                        return postReaction;
                    }
                    throw e;
                } finally {
                    // Same cleanup as the comment path but with RemoveEntryTask mode 1, posted
                    // whether the request succeeded, failed or threw.
                    mainHandler2.post(new RemoveEntryTask(view2, commentReactionCommentId, 1));
                }
                return postReaction;
        }
    }

}
