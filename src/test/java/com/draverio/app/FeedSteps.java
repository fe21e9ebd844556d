/*
 * Steps the feed tests share: a user signed in through the stand-in backend (registered on the
 * spot), and content that user publishes through the app's own request runner.
 */
package com.draverio.app;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

final class FeedSteps {
    private FeedSteps() {
    }

    static ActivityController<MainActivity> signIn(String name) throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("language", "en")).setup();
        MainActivity main = controller.get();
        main.appState.send(StandIns.newEmail(), "secret-1", name, "", true, "en");
        main.loadUserSpace();
        // A session stored by an earlier sign-in may load first; the new user's own state follows.
        StandIns.await(() -> name.equals(main.findProfile(main.currentUserId).optString("name")));
        return controller;
    }

    // Sends a create op as the composers do and waits for the reloaded snapshot; the new entity.
    static JSONObject publish(MainActivity main, String kind, String title, String body) throws InterruptedException {
        int before = main.getArray("entities").length();
        main.performAction(MainActivity.jsonOf("op", "create", "kind", kind, "title", title, "body", body, "scope", "public"), null);
        StandIns.await(() -> main.getArray("entities").length() > before);
        for (int i = 0; i < main.getArray("entities").length(); i++) {
            JSONObject entity = main.getArray("entities").optJSONObject(i);
            if (entity.optString("body").equals(body) && entity.optString("title").equals(title)) {
                return entity;
            }
        }
        throw new AssertionError("not published: " + body);
    }

    // Taps the view showing this text under root (a dialog's views are outside the activity's).
    static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no text " + text);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // Taps the button of the post's card whose label (content description) is label.
    static void tapInCard(MainActivity main, String id, String label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        main.contentLayout2.findViewWithTag("post-card-" + id).findViewsWithText(found, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    // Opens the post's comments with its Comment button; the comments view.
    // The post's comment thread as the screen shows it now (null when closed).
    static ViewGroup thread(MainActivity main, String id) {
        return main.contentLayout2.findViewWithTag("inline-comments-" + id);
    }

    static ViewGroup openComments(MainActivity main, String id) throws InterruptedException {
        StandIns.await(() -> main.contentLayout2.findViewWithTag("post-card-" + id) != null);
        // A thread left open stays open across reloads; the button would close it.
        if (thread(main, id) == null) {
            tapInCard(main, id, "Comment");
        }
        return thread(main, id);
    }

    // Writes and sends a comment (or a reply, once one is chosen); the stored comment.
    static JSONObject comment(MainActivity main, ViewGroup comments, String id, String body) throws InterruptedException {
        ((android.widget.EditText) comments.findViewWithTag("comment-draft-" + id)).setText(body);
        comments.findViewWithTag("comment-send-" + id).performClick();
        JSONObject[] found = new JSONObject[1];
        StandIns.await(() -> {
            for (int i = 0; i < main.getArray("comments").length(); i++) {
                JSONObject comment = main.getArray("comments").optJSONObject(i);
                if (comment.optString("body").equals(body) && comment.optString("entity").equals(id)) {
                    found[0] = comment;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
