/*
 * Runs one live video broadcast against the server, in three parts: start opens the session,
 * uploadChunk sends the video data, and abort ends it. start checks the title and audience, asks
 * the capabilities endpoint whether publishing is possible, creates the session through the
 * community endpoint and starts the stream, which must begin at sequence 0. uploadChunk sends
 * numbered chunks and activates the broadcast the first time the server reports ready. The state
 * moves from idle to starting, then live, then ended, and the cancelled flag is checked between
 * network steps. This lets abort, called from another thread, halt whatever step is running.
 */
package app.ui;

import app.io.ApiClient;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class LiveBroadcast {
 public final ApiClient client;
 /**
  * Empty until the create call returns a well-formed id; volatile so a value set on one thread is
  * visible to abort on another.
  */
 public volatile String sessionId = "";
 public volatile String state = "idle";
 public volatile boolean cancelled;
 /**
  * Set once the liveActivate call succeeds, so activation is requested only once per session.
  */
 public boolean activated;
 /**
  * Guarded by the monitor in abort so stop and cancel are sent at most once.
  */
 public boolean cancelSent;
 /**
  * Next sequence number to upload; it starts at 0 to match the nextSeq the start call must return,
  * and advances only after an acknowledgement.
  */
 public int chunkSeq;
 public LiveBroadcast(ApiClient client) { this.client = client; }
 public void start(String played, String audience, JSONObject payload) throws IOException, JSONException {
  // abort always leaves the state at ended, so an instance that failed or was stopped can never be
  // started again.
  if (!state.equals("idle")) throw new IOException("Live already started");
  checkNotCancelled(); state = "starting";
  // Any failure here, cancellation included, runs abort to stop the server session and then
  // rethrows the original exception.
  try {
   // The title must be non-blank and at most 120 characters, counted before trimming; the audience
   // must be exactly public, friends or private.
   if (played.trim().isEmpty() || played.length() > 120 || !Arrays.asList("public", "friends", "private").contains(audience)) throw new IOException("Invalid live title or audience");
   JSONObject preflight = client.sendRequest("/api/live/capabilities", null, "application/json"); checkNotCancelled();
   if (!preflight.optBoolean("available")) throw new IOException("Live publishing is unavailable");
   if (preflight.optBoolean("busy")) throw new IOException("Another broadcast is already active");
   // Only these keys are copied from the caller's payload, and only those present; the op, title
   // and scope set next override anything else.
   String[] copied = {"body", "aiDisclosure", "audienceMode", "audienceInclude", "audienceExclude", "audienceListId", "mentions"};
   JSONObject create = new JSONObject();
   for (String name : copied) if (payload.has(name)) create.put(name, payload.get(name));
   create.put("op", "liveCreate").put("title", played.trim()).put("scope", audience);
   sessionId = client.postJson("/api/community", create).optString("id");
   // Clearing the id makes abort skip the server stop and cancel calls, since no valid session
   // exists.
   if (!isSessionId(sessionId)) { sessionId = ""; throw new IOException("Invalid live session response"); }
   checkNotCancelled();
   JSONObject start = client.postJson(liveEndpoint(sessionId, "start"), new JSONObject().put("mime", "video/webm"));
   // A missing nextSeq reads as -1, so it fails this check like any value other than 0.
   if (start.optInt("nextSeq", -1) != 0) throw new IOException("Live session sequence changed");
   checkNotCancelled();
  } catch (Exception failure) { abort(); throw failure; }
 }
 public void checkNotCancelled() throws InterruptedIOException { if (cancelled) throw new InterruptedIOException("Live stopped"); }
 public void uploadChunk(byte[] chunk) throws Exception {
  checkNotCancelled();
  // Chunks are accepted while starting as well as live, because the server reports ready only in a
  // chunk response.
  if (sessionId.isEmpty() || !Arrays.asList("starting", "live").contains(state)) throw new IOException("Live is not ready");
  // A chunk must hold 1 to 524288 bytes.
  if (chunk.length == 0 || chunk.length > 512 * 1024) throw new IOException("Invalid live chunk");
  int expected = chunkSeq;
  JSONObject response = null;
  Exception failure = null;
  // Up to three attempts; only timeouts, throttling and server errors are retried.
  for (int attempt = 0; attempt < 3; attempt++) {
   checkNotCancelled();
   // Exceptions other than HttpStatusException are always retried. After a failure the loop waits
   // 300 ms, after a second one 600 ms, and after the third it does not wait before failing.
   try { response = client.sendRequest(liveEndpoint(sessionId, "chunk") + "?seq=" + expected, chunk, "application/octet-stream"); failure = null; break; }
   catch (Exception e) { failure = e; boolean retryable = !(e instanceof HttpStatusException) || ((HttpStatusException) e).statusCode == 408 || ((HttpStatusException) e).statusCode == 429 || ((HttpStatusException) e).statusCode >= 500; if (!retryable) throw e; if (attempt < 2) Thread.sleep((attempt + 1L) * 300L); }
  }
  if (failure != null) throw failure; checkNotCancelled();
  // The server must acknowledge exactly the next number; for example, sending seq 4 requires
  // nextSeq 5.
  if (response == null || response.optInt("nextSeq", -1) != expected + 1) throw new IOException("Live upload acknowledgement changed");
  chunkSeq = expected + 1;
  // A 409 from liveActivate is swallowed and activated stays false, so the next ready chunk asks
  // again.
  if (response.optBoolean("ready") && !activated) try {
   client.postJson("/api/community", new JSONObject().put("op", "liveActivate").put("id", sessionId)); checkNotCancelled();
   activated = true; state = "live";
  } catch (HttpStatusException e) { if (e.statusCode != 409) throw e; }
 }
 /**
  * cancelled and state are set before the lock, so a running upload stops at its next check even
  * if the stop requests were already sent.
  */
 public void abort() { cancelled = true; state = "ended"; synchronized (this) { if (sessionId.isEmpty() || cancelSent) return; cancelSent = true; }
  // Errors from stop and cancel are ignored so that both requests are tried.
  try { client.postJson(liveEndpoint(sessionId, "stop"), new JSONObject()); } catch (Exception ignored) {}
  try { client.postJson("/api/community", new JSONObject().put("op", "liveCancel").put("id", sessionId)); } catch (Exception ignored) {}
 }
 /**
  * The id must match the session-id pattern and the action must be in the fixed list, so only
  * these paths under /api/live can be built.
  */
 public static String liveEndpoint(String id, String action) throws IOException { if (!isSessionId(id) || !Arrays.asList("start", "chunk", "stop", "status", "index.m3u8").contains(action)) throw new IOException("Invalid live stream"); return "/api/live/" + id + "/" + action; }
 /**
  * Fails unless WeTalkHelper.extractSessionToken returns non-null for the cookie built from the
  * token. Returns a read-only map holding the session cookie, Origin and User-Agent headers.
  */
 public static Map<String, String> authHeaders(String token) throws IOException { if (WeTalkHelper.extractSessionToken("wetalk-session=" + token) == null) throw new IOException("Sign in required"); Map<String, String> map = new HashMap<String, String>(); map.put("Cookie", "wetalk-session=" + token); map.put("Origin", "https://social.example"); map.put("User-Agent", "SampleAndroid Native Live"); return Collections.unmodifiableMap(map); }
 /**
  * Accepts only lowercase hex in groups of 8-4-4-4-12 separated by hyphens.
  */
 public static boolean isSessionId(String value) { return value != null && value.matches("[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}"); }
}
