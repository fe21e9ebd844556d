/*
 * A group of /api/community ops (Feed, Social): community answers the ops it knows, or null for
 * others; handle runs it under the store's lock and sends the reply, the refusal, or 400 for a
 * malformed body.
 */
package standin.server;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

abstract class OpHandler {
    final Store store;

    OpHandler(Store store) {
        this.store = store;
    }

    // A refused op: its status and message.
    static final class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    abstract JSONObject community(String uid, String op, Call call) throws Refused, JSONException;

    /**
     * Answers a community op this class knows and returns true; false leaves the call unanswered.
     */
    boolean handle(Call call, String uid, String op) throws IOException {
        JSONObject reply;
        try {
            synchronized (store) {
                reply = community(uid, op, call);
            }
        } catch (Refused e) {
            call.fail(e.status, e.getMessage());
            return true;
        } catch (JSONException e) {
            call.fail(400, "Bad request");
            return true;
        }
        if (reply == null) {
            return false;
        }
        call.reply(200, reply);
        return true;
    }
}
