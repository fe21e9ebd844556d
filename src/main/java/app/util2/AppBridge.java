/*
 * Adapts one object to many host interfaces, with kind and target deciding which cast and branch
 * each call takes. accept builds a parcel and sends it over a binder proxy taken from the client,
 * choosing the transaction by kind. The UI callbacks read state from, or forward work to, a
 * MainActivity or NativeLiveActivity target. r and i handle a fragment view-owner callback and an
 * activity result on a fragment or fragment-manager target. A method works only when target has
 * the type its cast expects; otherwise it throws ClassCastException.
 */
package app.util2;

import text.MainHolder;

import app.ui.ActivityHost;
import ui.ContentItem;
import app.ui.ContentSource;
import app.ui.DeferredAction;
import app.ui.JsonCallback2;
import app.ui.WeTalkHelper;
import app.ui.BitmapPostTask;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.util.Log;
import android.widget.ImageView;

import androidx.fragment.app.b0_2;
import androidx.fragment.app.y_2;
import androidx.lifecycle.p_2;

import com.draverio.app.MainActivity;
import com.draverio.app.NativeLiveActivity;
import com.draverio.app.R;

import service.ServiceClient;
import service.ServiceProxy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

import ipc.ParcelUtil;
import ipc.PrimaryApiClient;
import ipc.PrimaryApiService;
import ipc.RemoteProxy;
import ipc.SecondaryApiClient;
import ipc.SecondaryApiService;
import ipc.TaskResultCallback;

import common.RequestData;

import parcels.ParcelSupport;

import request.PrimaryRequest;
import request.SecondaryRequest;

import media.MediaUrls;

import api.ApiOptions;

import calls.CallTarget;

import tasks.TaskCompletion;

// One callback object shared by several hosts: kind selects the behaviour,
// target holds the object it works on.
public final class AppBridge implements ContentSource, ActivityHost, p_2, androidx.activity.result.c_2, MainHolder, a1.j_2 {
    public static volatile AppBridge instance = null;

    /**
     * Selects the branch in accept, getAccountId and getDisplayName; the other methods ignore it
     * and assume a fixed target type.
     */
    public final int kind;

    /**
     * Typed as Object; each method casts it to the class that its branch expects.
     */
    public final Object target;

    public AppBridge(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(Object first, Object second) {
        try {
            switch (kind) {
                case 5: {
                    // Kind 5 sends transaction 1 carrying the optional RequestData and completes
                    // the task with null right after sending, without waiting for any answer.
                    com.google.android.gms.common.internal.a_2 client = (ServiceClient) first;
                    TaskCompletion completion = (TaskCompletion) second;
                    RemoteProxy proxy = (ServiceProxy) client.q();
                    RequestData data = (RequestData) target;
                    Parcel parcel = Parcel.obtain();
                    parcel.writeInterfaceToken(proxy.descriptor);
                    // read only so that the helper class's static initializer has run
                    int marker = ParcelSupport.marker;
                    // A leading 0 or 1 tells the receiver whether a RequestData follows, so a null
                    // target still produces a readable parcel.
                    if (data == null) {
                        parcel.writeInt(0);
                    } else {
                        parcel.writeInt(1);
                        data.writeToParcel(parcel, 0);
                    }
                    try {
                        // Flag 1 is IBinder.FLAG_ONEWAY, so the call does not wait for the remote
                        // side, which is why the reply parcel is null.
                        proxy.remote.transact(1, parcel, null, 1);
                    } finally {
                        // Recycled even when transact throws, so the pooled parcel is always
                        // returned.
                        parcel.recycle();
                    }
                    completion.complete(null);
                    break;
                }
                case 8: {
                    // Kind 8 writes a TaskResultCallback binder ahead of the request and sends
                    // transaction 2; the completion is left to that callback rather than finished
                    // here.
                    com.google.android.gms.common.internal.a_2 client = (PrimaryApiClient) first;
                    TaskCompletion completion = (TaskCompletion) second;
                    TaskResultCallback callback = new TaskResultCallback(completion, 0);
                    RemoteProxy proxy = (PrimaryApiService) client.q();
                    PrimaryRequest request = (PrimaryRequest) target;
                    Parcel parcel = proxy.obtainParcel();
                    // read only so that the helper class's static initializer has run
                    int marker = ParcelUtil.marker;
                    parcel.writeStrongBinder(callback);
                    ParcelUtil.writeParcelable(parcel, request);
                    proxy.send(parcel, 2);
                    break;
                }
                // Every kind other than 5 and 8 lands here and sends transaction 3 with a callback
                // built with 2, so target must then be a SecondaryRequest.
                default: {
                    com.google.android.gms.common.internal.a_2 client = (SecondaryApiClient) first;
                    TaskCompletion completion = (TaskCompletion) second;
                    TaskResultCallback callback = new TaskResultCallback(completion, 2);
                    RemoteProxy proxy = (SecondaryApiService) client.q();
                    SecondaryRequest request = (SecondaryRequest) target;
                    Parcel parcel = proxy.obtainParcel();
                    // read only so that the helper class's static initializer has run
                    int marker = ParcelUtil.marker;
                    parcel.writeStrongBinder(callback);
                    ParcelUtil.writeParcelable(parcel, request);
                    proxy.send(parcel, 3);
                    break;
                }
            }
        } catch (Throwable thrown) {
            // rethrowUnchecked never returns; the throw only gives the compiler a statement that
            // ends this path.
            throw rethrowUnchecked(thrown);
        }
    }

    @Override
    public String getAccountId() {
        // Kind 1 reads a MainActivity target; any other kind assumes NativeLiveActivity and yields
        // the account id only for the viewer's own stream, otherwise an empty string.
        switch (kind) {
            case 1:
                return ((MainActivity) target).currentUserId;
            default:
                return ((NativeLiveActivity) target).isSessionCurrent() ? ((NativeLiveActivity) target).languageCode : "";
        }
    }
    @Override
    public Activity getActivity() {
        // Ignores kind; a target that is not a NativeLiveActivity throws ClassCastException.
        return ((NativeLiveActivity) target);
    }
    @Override
    public String getDisplayName() {
        switch (kind) {
            case 1:
                return ((MainActivity) target).languageCode;
            default:
                return ((NativeLiveActivity) target).language;
        }
    }
    @Override
    public Map getCounts() {
        // Builds header pairs: a fixed Origin always, plus a session cookie only when a stored
        // session exists, so a null session adds no Cookie entry at all.
        Map result = new HashMap();
        result.put("Origin", "https://social.example");

        String session = ((WeTalkHelper) ((MainActivity) target).apiClient.helper).loadSession();

        if (session != null) {
            result.put("Cookie", "wetalk-session=" + session);
        }

        return result;
    }

    @Override
    public boolean hasReaction(String id) {
        // True when the current user has a follow edge or a friend edge to id; the friend lookup
        // runs only when the follow check fails.
        return ((MainActivity) target).hasEdge(((MainActivity) target).currentUserId, id, "follow")
                || ((MainActivity) target).hasEdge(((MainActivity) target).currentUserId, id, "friend");
    }

    @Override
    public JSONObject getMessage(String id) {
        return ((MainActivity) target).findProfile(id);
    }
    @Override
    public void dispatchEvent(String action, JSONObject payload, JsonCallback2 listener) {
        // Events from a stream the viewer does not own are dropped, and the listener is never
        // called.
        NativeLiveActivity host = ((NativeLiveActivity) target);
        if (!host.isSessionCurrent()) {
            return;
        }

        String accountId = host.languageCode;

        // The account id is read on the calling thread and handed to DeferredAction, so the
        // background work uses the value current at dispatch time.
        host.backgroundExecutor.execute(
                new DeferredAction(this, action, payload, accountId, listener, 7)
        );
    }
    @Override
    public boolean isLoading() {
        return true;
    }
    @Override
    public boolean isReady() {
        return false;
    }
    @Override
    public int indexOfReaction(String id, String reactionType) {
        // Only the exact string "comments" selects the comment count; any other type counts
        // reactions, and a null type throws NullPointerException.
        if (reactionType.equals("comments")) {
            return ((MainActivity) target).countComments(id);
        } else {
            return ((MainActivity) target).countReactions(id);
        }
    }
    @Override
    public void loadImage(ImageView view, String path) {
        // Kind 1 serves MainActivity's screens (the reels page's avatars), which load as it does.
        if (kind == 1) {
            ((MainActivity) target).loadAvatar(view, path);
            return;
        }
        NativeLiveActivity host = (NativeLiveActivity) target;

        // Only non-empty paths starting with a slash are loaded; anything else returns without
        // touching the view, so whatever image it shows stays.
        if (path == null || path.isEmpty() || !path.startsWith("/")) {
            return;
        }

        // Tagged before the cache lookup, so the view carries its latest path on both the cached
        // route and the background route.
        view.setTag(R.id.wetalk_media_path, path);

        // A cache hit is shown at once on the calling thread; a miss is handed to mediaExecutor as
        // a SwitchTask built with 24.
        Bitmap cachedBitmap = (Bitmap) host.frameCache.get(path);
        if (cachedBitmap != null) {
            view.setImageBitmap(cachedBitmap);
            return;
        }

        host.mediaExecutor.execute(
                new BitmapPostTask(this, path, view, 24)
        );
    }
    @Override
    public boolean isHidden(String id) {
        return ((MainActivity) target).hasEdge(((MainActivity) target).currentUserId, id, "saved");
    }
    @Override
    public void putMessage(String action, JSONObject payload) {
        ((MainActivity) target).handleAction(action, payload);
    }
    @Override
    public void bindItem(ContentItem item, String id) {
        ((MainActivity) target).showItem(item, id);
    }

    @Override
    public MainActivity getActivity2() {
        return ((MainActivity) target);
    }
    @Override
    public String getStatusLabel(JSONObject payload) {
        // optString gives an empty string for a missing media field, and any exception from
        // buildUrl or toString yields an empty label instead of propagating.
        try {
            return MediaUrls
                    .buildUrl(payload.optString("media"))
                    .toString();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void handleScroll() {
        ((MainActivity) target).updateVisibleImages();
    }

    @Override
    public void r(Object newStates) {
        androidx.lifecycle.i_2 owner = (androidx.lifecycle.i_2) newStates;
        final androidx.fragment.app.j_2 fragment2 = (androidx.fragment.app.j_2) target;
        // A null owner is ignored; a non-null owner while the fragment's X flag is set throws.
        if (owner != null && fragment2.X) {
            throw new IllegalStateException("Fragment " + fragment2 + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
    }
    @Override
    public void i(Object result) {
        final androidx.activity.result.b_2 result2 = (androidx.activity.result.b_2) result;
        final b0_2 fragmentManager = (b0_2) target;
            // Takes the oldest pending record first; an empty queue only logs a warning and
            // delivers nothing.
            y_2 pendingResult = (y_2) fragmentManager.C.pollFirst();
            if (pendingResult == null) {
                Log.w("FragmentManager", "No Activities were started for result for " + this);
            } else {
                String who = pendingResult.b;
                int requestCode = pendingResult.c;
                androidx.fragment.app.n_2 f;
                // If no fragment is registered under who, the result is dropped with a warning.
                f = fragmentManager.c.c(who);
                if (f == null) {
                    Log.w("FragmentManager", "Activity result delivered for unknown Fragment " + who);
                } else {
                    f.t(requestCode, result2.b, result2.c);
                }
            }
    }

    /**
     * options is not stored; only callTarget and kind are kept.
     */
    public AppBridge(ApiOptions options, CallTarget callTarget, int kind) {
        this.kind = kind;
        this.target = callTarget;
    }

    /**
     * Kind 0 with an empty HashSet target; accept would route this kind to its default branch.
     */
    public AppBridge() {
        this.kind = 0;
        this.target = new HashSet<>();
    }

    // Rethrows checked exceptions from the binder calls without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so this unchecked cast lets a
        // checked exception pass through unwrapped while the caller can still write throw.
        throw (T) thrown;
    }
}
