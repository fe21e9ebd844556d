/*
 * /api/community ops of the account settings (the signed-in user is uid), both read back in the
 * snapshot's contact and preferences:
 *   contact {email, phone}: the contact details; a non-empty e-mail must look like one (400);
 *   preferences {messages, interactions}: which notifications the user wants.
 */
package standin.server;

import org.json.JSONException;
import org.json.JSONObject;

final class Settings extends OpHandler {
    Settings(Store store) {
        super(store);
    }

    @Override
    JSONObject community(String uid, String op, Call call) throws Refused, JSONException {
        switch (op) {
            case "contact": {
                String email = call.param("email").trim();
                if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    throw new Refused(400, "Enter a valid email address");
                }
                store.contacts.put(uid, Json.of("email", email, "phone", call.param("phone").trim()));
                return Json.of("ok", true);
            }
            case "preferences":
                store.preferences.put(uid, Json.of("messages", Boolean.parseBoolean(call.param("messages")),
                        "interactions", Boolean.parseBoolean(call.param("interactions"))));
                return Json.of("ok", true);
            default:
                return null;
        }
    }
}
