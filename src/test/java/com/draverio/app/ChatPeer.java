/*
 * Another member on another device, for the chat tests: signs up with the Identity Toolkit
 * stand-in, opens a wetalk-session with /api/native-auth, and calls /api/community as that member.
 */
package com.draverio.app;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Holds the peer's account localId and the value of its wetalk-session cookie. Both are set once
 * in register and never change.
 */
final class ChatPeer {
    final String id;
    final String session;

    private ChatPeer(String id, String session) {
        this.id = id;
        this.session = session;
    }

    /**
     * Signs up a fresh email with a fixed password, then exchanges the returned idToken for a
     * session. The one-element array is handed to People.request, and the session cookie is read
     * back from its first slot.
     */
    static ChatPeer register(String name) throws Exception {
        JSONObject account = send("https://identitytoolkit.googleapis.com/v1/accounts:signUp?key=wetalk-example-api-key", null,
                new JSONObject().put("email", StandIns.newEmail()).put("password", "peer-secret").put("displayName", name)
                        .put("returnSecureToken", true), null);
        String[] cookie = new String[1];
        send("https://chat.example/api/native-auth", null, new JSONObject().put("op", "session").put("idToken", account.getString("idToken")), cookie);
        return new ChatPeer(account.getString("localId"), cookie[0]);
    }

    // POSTs an op to /api/community (GET with query when body is null) and answers the reply.
    JSONObject community(String query, JSONObject body) throws Exception {
        return send("https://chat.example/api/community" + query, session, body, null);
    }

    // The same against /api/calls.
    JSONObject calls(String query, JSONObject body) throws Exception {
        return send("https://chat.example/api/calls" + query, session, body, null);
    }

    // POSTs raw bytes to /api/live/{id}/{action}.
    JSONObject live(String id, String action, byte[] body) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://chat.example/api/live/" + id + "/" + action).openConnection();
        connection.setRequestProperty("Cookie", "wetalk-session=" + session);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        // The body is read from the input stream for codes below 400 and from the error stream
        // otherwise, so error replies are parsed too. Any status other than 200 throws with the
        // code and body. The connection is disconnected in every case.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (connection.getResponseCode() != 200) {
                throw new AssertionError(connection.getResponseCode() + " " + reply);
            }
            return reply;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * People.request returns the reply with a status field added. Anything but 200 fails the test,
     * and the field is removed so callers see only the server's own fields.
     */
    private static JSONObject send(String url, String session, JSONObject body, String[] cookie) throws Exception {
        JSONObject reply = People.request(url, session, body, cookie);
        if (reply.getInt("status") != 200) {
            throw new AssertionError(reply);
        }
        reply.remove("status");
        return reply;
    }
}
