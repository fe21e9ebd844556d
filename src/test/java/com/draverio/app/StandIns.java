package com.draverio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.keystore.AndroidKeyStoreProvider;
import standin.server.StandInServer;

// The device's key store and the backend for a test, the running app, and ways to use its screen.
public final class StandIns {
    private StandIns() {
    }

    public static void start() throws Exception {
        AndroidKeyStoreProvider.install();
        StandInServer.ensureStarted();
    }

    // An address no other test has registered.
    public static String newEmail() {
        return "user-" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
    }

    // Runs the main looper until the condition holds (background requests post their results),
    // for a minute at least: a loaded machine answers late.
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    // Runs the main looper until the app's requests are all answered and their results drawn.
    public static void settle(MainActivity app) throws InterruptedException {
        java.util.concurrent.ThreadPoolExecutor requests = (java.util.concurrent.ThreadPoolExecutor) app.executor;
        await(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    // The app in English, once its first load has settled (the feed, or the sign-in form).
    public static MainActivity launch() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("language", "en");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        await(() -> find(activity, "auth-submit") != null || !activity.currentUserId.isEmpty());
        return activity;
    }

    public static boolean signedIn(MainActivity activity) {
        return !activity.currentUserId.isEmpty() && activity.apiClient.helper.loadSession() != null
                && find(activity, "auth-submit") == null;
    }

    public static View find(Activity activity, String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    public static String status(Activity activity) {
        return ((TextView) find(activity, "auth-status")).getText().toString();
    }

    // The shown text field with this hint.
    public static EditText field(Activity activity, String hint) throws InterruptedException {
        View view = shown(activity, v -> v instanceof EditText && ((EditText) v).getHint() != null && hint.contentEquals(((EditText) v).getHint()));
        if (view == null) {
            throw new AssertionError("no field " + hint);
        }
        return (EditText) view;
    }

    // Taps the shown text, or the nearest clickable view holding it.
    public static void tap(Activity activity, String text) throws InterruptedException {
        View view = shown(activity, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        if (view == null) {
            throw new AssertionError("no text " + text);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    // The first shown view that matches, waiting while a section redraws after a request.
    private static View shown(Activity activity, java.util.function.Predicate<View> match) throws InterruptedException {
        java.util.function.Supplier<View> lookup = () -> first(activity.getWindow().getDecorView(), v -> v.isShown() && match.test(v));
        View[] view = {lookup.get()};
        if (view[0] == null) {
            try {
                await(() -> (view[0] = lookup.get()) != null);
            } catch (AssertionError e) {
                return null;
            }
        }
        return view[0];
    }

    private static View first(View root, java.util.function.Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = first(group.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // Registers an account as another device would, straight with the Identity Toolkit.
    public static void register(String email, String password, String name) throws Exception {
        JSONObject reply = People.request("https://identitytoolkit.googleapis.com/v1/accounts:signUp?key=wetalk-example-api-key", null,
                new JSONObject().put("email", email).put("password", password).put("displayName", name).put("returnSecureToken", true), null);
        if (reply.getInt("status") != 200) {
            throw new AssertionError("sign-up refused: " + reply.getInt("status"));
        }
    }
}
