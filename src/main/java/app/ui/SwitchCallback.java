/*
 * Routes callbacks from several unrelated subsystems through one object. Each instance holds an
 * integer kind and a target, and each interface method casts target to the type that kind expects
 * before acting on it. JSON responses update a text view, run a runnable or feed a consumer.
 * execute runs event-store maintenance inside SQLite transactions. send performs one
 * gzip-compressed JSON POST and maps the outcome to a BackendResponse. Credential results, window
 * insets and task cancellation are forwarded to their targets. Nothing checks that kind and target
 * match, so a mismatched pair fails with ClassCastException when the method is called.
 */
package app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;
import androidx.credentials.playservices.HiddenActivity;

import com.draverio.app.MainActivity;
import com.draverio.app.NativeLiveActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

import backend.BackendResponse;
import backend.TransportAdapter;
import compat.InsetsHolder;
import compat.InsetsListener;
import compat.InsetsSet;
import components.ResponseListener;
import components.TransformInput;
import credentials.CredentialCallback;
import credentials.CredentialResultHandler;
import encoders.EncoderConfig;
import encoders.JsonEncoder;
import encoding.EncodeException;
import graphics.EdgeInsets;
import app.util2.ImageLoadTask;
import logging.BundleFactory;
import metrics.DropReason;
import metrics.DroppedEvents;
import persistence.EventDatabase;
import records.EventRecord;
import records.ResponseParser;
import scheduling.QueueWrapper;
import support.IntentReceiver;
import support.ServiceIntentHandler;
import support.ValueBundle;
import sync.ResultListener;
import tasks.ContactSaveHelper;
import tasks.SuccessCallback;
import tasks.TaskListener;
import transport.EventPayload;

// One class serving several callback interfaces; kind selects what each call does.
public final class SwitchCallback
        implements JsonCallback3,
                   InsetsListener,
                   ResponseListener,
                   ResultListener,
                   TaskListener,
                   SuccessCallback {
    /**
     * Fixed at construction. Each method switches on it, and any value without its own case falls
     * to that method's default branch, so the same number means different things in different
     * methods.
     */
    public final int kind;
    /**
     * Its runtime type must match the cast done by the method and kind. send and applyInsets
     * ignore kind and always cast it to TransportAdapter and NativeLiveActivity.
     */
    public final Object target;

    public SwitchCallback(int caseIndex, Object target) {
        this.kind = caseIndex;
        this.target = target;
    }

    @Override
    public void onResult2(JSONObject object) {
        // Kind 0 expects a TextView, kind 1 a Runnable that may be null, and every other kind a
        // Consumer that receives the raw object.
        switch (this.kind) {
            case 0:
                {
                    TextView textView = (TextView) this.target;
                    boolean flag = MainActivity.staticFlag;
                    // The (?is) flags make matching case-insensitive and let . cross line breaks,
                    // so whole script and style blocks are removed before rendering. The lazy .*?
                    // stops at the first closing tag, so two blocks are removed separately rather
                    // than together with everything between them. A missing html key yields the
                    // empty string from optString.
                    textView.setText(Html.fromHtml(object.optString("html").replaceAll("(?is)<script[^>]*>.*?</script>", "")
                            .replaceAll("(?is)<style[^>]*>.*?</style>", ""), 0));
                    return;
                }
            case 1:
                {
                    Runnable runnable = (Runnable) this.target;
                    boolean flag = MainActivity.staticFlag;
                    // The response object itself is not used in this branch.
                    if (runnable != null) {
                        runnable.run();
                    }
                    return;
                }
            default:
                ((Consumer) this.target).accept(object);
                return;
        }
    }

    @Override
    public Object execute() {
        int kind = this.kind;
        Object target = this.target;
        // Kinds 7 and 8 take an EventDatabase directly and kind 9 takes one through a
        // QueueWrapper. Any other kind takes a ValueBundle whose first slot holds the store.
        switch (kind) {
            case 7:
                {
                    EventDatabase store = (EventDatabase) target;
                    int marker = DroppedEvents.marker;
                    // The bundle and the empty map are handed to the row reader together with the
                    // store.
                    ValueBundle bundle = new ValueBundle();
                    bundle.first = null;
                    bundle.second = new ArrayList<>();
                    bundle.third = null;
                    bundle.name = "";
                    HashMap map = new HashMap<>();
                    SQLiteDatabase database = store.getDatabase();
                    // endTransaction in finally always closes the transaction. If readCursor
                    // throws, setTransactionSuccessful is skipped and the exception propagates.
                    database.beginTransaction();
                    DroppedEvents droppedEvents;
                    try {
                        droppedEvents = (DroppedEvents) EventDatabase.readCursor(database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                                new String[0]), new EventTask(store, map, bundle, 9));
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                    return droppedEvents;
                }
            case 8:
                {
                    EventDatabase store = (EventDatabase) target;
                    // The cutoff is the clock time minus maxAgeMs. With a clock of 1,000,000 and
                    // maxAgeMs of 600,000 the cutoff is 400,000, so every event with timestamp_ms
                    // below 400,000 is counted and then deleted.
                    long cutoff = store.clock.getTime() - store.config.maxAgeMs;
                    SQLiteDatabase database = store.getDatabase();
                    database.beginTransaction();
                    int delete;
                    try {
                        // The count query and the delete use the same argument array and run in
                        // one transaction, so the rows reported as dropped are exactly the rows
                        // removed.
                        String[] args = {String.valueOf(cutoff)};
                        Cursor cursor = database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                                args);
                        try {
                            while (cursor.moveToNext()) {
                                int count = cursor.getInt(0);
                                String transportName = cursor.getString(1);
                                // Each transport's count is recorded as dropped with
                                // MESSAGE_TOO_OLD. A transport with no old events produces no row
                                // and no call.
                                store.recordDropped(count, DropReason.MESSAGE_TOO_OLD, transportName);
                            }
                        } finally {
                            cursor.close();
                        }
                        // The row count returned by delete becomes the method result.
                        delete = database.delete("events", "timestamp_ms < ?", args);
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                    return delete;
                }
            case 9:
                {
                    EventDatabase store = (EventDatabase) ((QueueWrapper) target).store;
                    SQLiteDatabase database = store.getDatabase();
                    database.beginTransaction();
                    try {
                        // Clearing the drop table and stamping the upload time share one
                        // transaction, so both take effect or neither does.
                        database.compileStatement("DELETE FROM log_event_dropped").execute();
                        database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.getTime())
                                .execute();
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                    return null;
                }
            default:
                {
                    ValueBundle bundle = (ValueBundle) target;
                    // Each payload returned by the store query is scheduled through the
                    // RequestBundle in the second slot. An empty result schedules nothing.
                    for (EventPayload eventPayload : (Iterable<EventPayload>) ((EventDatabase) bundle.first).runQuery(new RequestHandler(20))) {
                        ((RequestBundle) bundle.second).schedule(eventPayload, 1, false);
                    }
                    return null;
                }
        }
    }

    @Override
    public Object transform(TransformInput input) {
        return this.target;
    }

    /**
     * The request carries the URL in target, an optional API key, and the EventRecord payload.
     * Failures while connecting or writing become 500 or 400 responses. An IOException thrown
     * while reading the status or body propagates to the caller.
     */
    public BackendResponse send(RequestBundle request) throws IOException {
        TransportAdapter adapter = (TransportAdapter) this.target;
        URL url = (URL) request.target;
        String requestTag = BundleFactory.sProcessGlobalTag("CctTransportBackend");
        // Level 4 is Log.INFO, so the URL is logged only when info logging is enabled for the tag.
        if (Log.isLoggable(requestTag, 4)) {
            Log.i(requestTag, String.format("Making request to: %s", url));
        }
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setConnectTimeout(30000);
        httpURLConnection.setReadTimeout(adapter.readTimeoutMs);
        httpURLConnection.setDoOutput(true);
        // Redirects are not followed here. A 301, 302 or 307 is returned below with its Location
        // URL instead.
        httpURLConnection.setInstanceFollowRedirects(false);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/");
        // The request body is always gzip-compressed. Accept-Encoding allows a compressed reply,
        // which the 200 branch unpacks.
        httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
        httpURLConnection.setRequestProperty("Content-Type", "application/json");
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
        String apiKey = (String) request.apiKey;
        if (apiKey != null) {
            httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        try (OutputStream outputStream = httpURLConnection.getOutputStream();
                GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(outputStream)) {
            ImageLoadTask loadTask = adapter.loadTask;
            EventRecord eventRecord = (EventRecord) request.payload;
            // The encoder's writer is flushed inside the block. try-with-resources then closes the
            // gzip stream, which writes its trailer, and closes the connection output after it.
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(gZIPOutputStream));
            EncoderConfig config = (EncoderConfig) loadTask.settings;
            JsonEncoder encoder = new JsonEncoder(bufferedWriter, config.objectEncoders, config.valueEncoders,
                    config.fallbackEncoder, config.ignoreNulls);
            encoder.encodeObject(eventRecord);
            encoder.finish();
            encoder.writer.flush();
        } catch (ConnectException | UnknownHostException e) {
            BundleFactory.errorLog("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new BackendResponse(500, null, 0L);
        } catch (EncodeException | IOException e) {
            BundleFactory.errorLog("CctTransportBackend", "Couldn't encode request, returning with 400", e);
            return new BackendResponse(400, null, 0L);
        }
        int responseCode = httpURLConnection.getResponseCode();
        String statusTag = BundleFactory.sProcessGlobalTag("CctTransportBackend");
        if (Log.isLoggable(statusTag, 4)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode));
        }
        BundleFactory.debugLog("CctTransportBackend", "Content-Type: %s", httpURLConnection.getHeaderField("Content-Type"));
        BundleFactory.debugLog("CctTransportBackend", "Content-Encoding: %s",
                httpURLConnection.getHeaderField("Content-Encoding"));
        // A 301, 302 or 307 returns the Location URL. Any other code besides 200 returns just that
        // code, so a 503 gives BackendResponse(503, null, 0). A 200 reads the body for a wait
        // time.
        if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
            if (responseCode != 200) {
                return new BackendResponse(responseCode, null, 0L);
            }
            // The body is wrapped in GZIPInputStream only when the reply's Content-Encoding is
            // gzip. Both streams are closed once parsing ends.
            try (InputStream inputStream = httpURLConnection.getInputStream();
                    InputStream bodyStream = "gzip".equals(httpURLConnection.getHeaderField("Content-Encoding"))
                            ? new GZIPInputStream(inputStream) : inputStream) {
                // Only the wait time is taken from the parsed body. Every other outcome carries 0
                // in this position.
                long waitMillis = ResponseParser.parse(new BufferedReader(new InputStreamReader(bodyStream))).waitMillis;
                return new BackendResponse(responseCode, null, waitMillis);
            }
        }
        String headerField = httpURLConnection.getHeaderField("Location");
        return new BackendResponse(responseCode, new URL(headerField), 0L);
    }

    @Override
    public void handleSuccess(Object obj) {
        int kind = this.kind;
        Object target = this.target;
        // Kind 11 passes the result, together with a CredentialCallback target, to a static
        // CredentialProviderPlayServicesImpl helper. Every other kind delivers it to a
        // CredentialResultHandler target.
        switch (kind) {
            case 11:
                CredentialProviderPlayServicesImpl.$r8$lambda$KkkjfkO_ppPgKkxx_IfBnKmqAeg((CredentialCallback) target, obj);
                return;
            case 12:
                {
                    CredentialResultHandler handler = (CredentialResultHandler) target;
                    int d = HiddenActivity.d;
                    handler.deliver(obj);
                    return;
                }
            case 13:
                {
                    CredentialResultHandler handler = (CredentialResultHandler) target;
                    int d = HiddenActivity.d;
                    handler.deliver(obj);
                    return;
                }
            case 14:
                {
                    CredentialResultHandler handler = (CredentialResultHandler) target;
                    int d = HiddenActivity.d;
                    handler.deliver(obj);
                    return;
                }
            default:
                {
                    CredentialResultHandler handler = (CredentialResultHandler) target;
                    int d = HiddenActivity.d;
                    handler.deliver(obj);
                    return;
                }
        }
    }

    public InsetsHolder applyInsets(InsetsHolder insetsHolder) {
        NativeLiveActivity nativeLiveActivity = (NativeLiveActivity) this.target;
        int mode = NativeLiveActivity.MODE_NONE;
        InsetsSet windowInsets = insetsHolder.insets;
        EdgeInsets insets = windowInsets.getInsets(7);
        EdgeInsets insets2 = windowInsets.getInsets(8);
        // Each side is padded by 12 dp plus that side's inset, and the top takes the first set's
        // top inset. The bottom takes the larger of the two sets' bottoms, so bottoms of 48 and
        // 300 give 300. The holder is returned unchanged.
        nativeLiveActivity.rootLayout.setPadding(nativeLiveActivity.dp(12) + insets.left, insets.top,
                nativeLiveActivity.dp(12) + insets.right, Math.max(insets.bottom, insets2.bottom));
        return insetsHolder;
    }

    @Override
    public void cancelTask(ContactSaveHelper task) {
        // The task argument is ignored. Kind 16 finishes the target intent and kind 17 completes
        // the target handler's queue with null. Other kinds cancel a ScheduledFuture without
        // interrupting it if it is already running.
        switch (this.kind) {
            case 16:
                IntentReceiver.finish((Intent) this.target);
                return;
            case 17:
                ((ServiceIntentHandler) this.target).queue.complete(null);
                return;
            default:
                ((ScheduledFuture) this.target).cancel(false);
                return;
        }
    }
}
