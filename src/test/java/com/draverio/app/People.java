/*
 * Accounts for the social tests: new users signed up in the running app (each sign-up becomes the
 * app's session), and requests another user sends to the stand-in backend with their own session.
 */
package com.draverio.app;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

final class People {
    private People() {
    }

    // Signs a new account up in the app and waits for its state; answers its user id.
    static String signUp(MainActivity app, String name) throws Exception {
        String before = app.currentUserId;
        app.appState.send(StandIns.newEmail(), "secret-1", name, "", true, "en");
        app.loadUserSpace();
        StandIns.await(() -> !app.currentUserId.isEmpty() && !app.currentUserId.equals(before));
        return app.currentUserId;
    }

    // Signs the platform owner (the stand-in's wetalk.owner account) in, signing it up the first
    // time in this JVM, and waits for the owner's state; answers its user id.
    static String owner(MainActivity app) throws Exception {
        String email = System.getProperty("wetalk.owner");
        try {
            app.appState.send(email, "secret-1", "Platform Owner", "", true, "en");
        } catch (java.io.IOException exists) {
            app.appState.send(email, "secret-1", "", "", false, "en");
        }
        app.loadUserSpace();
        StandIns.await(() -> app.findProfile(app.currentUserId).optString("role").equals("owner"));
        return app.currentUserId;
    }

    // A request to the backend with this session (a GET when body is null); answers the reply. A
    // request that fails fails the test, so waits may send it too.
    static JSONObject call(String session, String path, JSONObject body) {
        try {
            return request("https://chat.example" + path, session, body, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // A request to any stand-in host, with the session cookie when there is one (a GET when body is
    // null); answers the reply with its HTTP status, and keeps a session cookie it sets in cookie[0].
    static JSONObject request(String url, String session, JSONObject body, String[] cookie) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        if (session != null) {
            connection.setRequestProperty("Cookie", "wetalk-session=" + session);
        }
        if (body != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        if (cookie != null) {
            String header = connection.getHeaderField("Set-Cookie");
            cookie[0] = header.substring(header.indexOf('=') + 1, header.indexOf(';'));
        }
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).put("status", status);
        } finally {
            connection.disconnect();
        }
    }

    // The user's state snapshot as the backend holds it now.
    static JSONObject state(String session) {
        return call(session, "/api/community", null);
    }

    // The text field with this hint in the dialog.
    static EditText field(Dialog dialog, String hint) {
        View view = find(dialog.getWindow().getDecorView(), v -> v instanceof EditText && ((EditText) v).getHint() != null
                && hint.contentEquals(((EditText) v).getHint()));
        if (view == null) {
            throw new AssertionError("no field " + hint);
        }
        return (EditText) view;
    }

    // Taps the view showing this text in the dialog (or its nearest clickable parent).
    static void tap(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        if (view == null) {
            throw new AssertionError("no text " + text);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean hasEdge(JSONObject state, String actor, String target, String kind) {
        for (int i = 0; i < state.optJSONArray("edges").length(); i++) {
            JSONObject edge = state.optJSONArray("edges").optJSONObject(i);
            if (actor.equals(edge.optString("actor")) && target.equals(edge.optString("target")) && kind.equals(edge.optString("kind"))) {
                return true;
            }
        }
        return false;
    }
}
