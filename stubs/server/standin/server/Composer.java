/*
 * /api/community socialExtras: the friend lists and birthdays page, and the composer's audience
 * options.
 *   GET socialExtras   {friends: [{id, name, avatar}] (both friend edges there), lists: the user's
 *                      [{id, name, close, members}], birthday: {date: MM-DD, visibility},
 *                      upcoming: [{id, name, days}] (friends who share their birthday with friends,
 *                      within 30 days, soonest first), gifs: [] (no GIF library)}
 *   POST socialExtras {action: saveList, id, close, name, members}: a new list (no id), the list
 *                      with that id, or the one close-friends list (close, id "close:" + uid, which
 *                      the composer's audience looks up); members are kept when they are friends
 *   POST socialExtras {action: birthday, date: MM-DD or "", visibility: friends|private}
 */
package standin.server;

import java.time.LocalDate;
import java.time.MonthDay;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Composer extends OpHandler {
    Composer(Store store) {
        super(store);
    }

    @Override
    JSONObject community(String uid, String op, Call call) throws Refused, JSONException {
        if (!op.equals("socialExtras")) {
            return null;
        }
        List<JSONObject> lists = store.friendLists.computeIfAbsent(uid, key -> new ArrayList<>());
        if (call.method.equals("POST")) {
            switch (call.param("action")) {
                case "saveList":
                    return saveList(uid, lists, call);
                case "birthday": {
                    String date = call.param("date");
                    if (!date.isEmpty()) {
                        try {
                            MonthDay.parse("--" + date);
                        } catch (RuntimeException e) {
                            throw new Refused(400, "Choose a valid month and day");
                        }
                    }
                    store.birthdays.put(uid, Json.of("date", date,
                            "visibility", call.param("visibility").equals("friends") ? "friends" : "private"));
                    return Json.of("ok", true);
                }
                default:
                    return null;
            }
        }
        JSONArray friends = new JSONArray();
        List<JSONObject> upcoming = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (String other : friendsOf(uid)) {
            JSONObject profile = store.profiles.get(other);
            if (profile == null) {
                continue;
            }
            friends.put(Json.of("id", other, "name", profile.optString("name"), "avatar", profile.optString("avatar")));
            JSONObject birthday = store.birthdays.get(other);
            if (birthday != null && birthday.optString("visibility").equals("friends") && !birthday.optString("date").isEmpty()) {
                MonthDay date = MonthDay.parse("--" + birthday.optString("date"));
                LocalDate next = date.atYear(today.getYear());
                if (next.isBefore(today)) {
                    next = date.atYear(today.getYear() + 1);
                }
                long days = ChronoUnit.DAYS.between(today, next);
                if (days <= 30) {
                    upcoming.add(Json.of("id", other, "name", profile.optString("name"), "days", days));
                }
            }
        }
        upcoming.sort((a, b) -> Long.compare(a.optLong("days"), b.optLong("days")));
        JSONArray mine = new JSONArray();
        for (JSONObject list : lists) {
            Json.add(mine, list);
        }
        JSONObject birthday = store.birthdays.get(uid);
        return Json.of("friends", friends, "lists", mine, "birthday", birthday == null ? new JSONObject() : Json.copy(birthday),
                "upcoming", new JSONArray(upcoming), "gifs", new JSONArray());
    }

    private JSONObject saveList(String uid, List<JSONObject> lists, Call call) throws Refused, JSONException {
        boolean close = Boolean.parseBoolean(call.param("close"));
        String id = call.param("id");
        String name = call.param("name").trim();
        if (!close && name.isEmpty()) {
            throw new Refused(400, "Enter a list name");
        }
        JSONObject list = null;
        for (JSONObject row : lists) {
            if (close ? row.optBoolean("close") : !id.isEmpty() && id.equals(row.optString("id"))) {
                list = row;
            }
        }
        if (list == null && !close && !id.isEmpty()) {
            throw new Refused(404, "No such list");
        }
        if (list == null) {
            list = Json.of("id", close ? "close:" + uid : "list-" + Store.randomToken(9), "close", close);
            lists.add(list);
        }
        List<String> friends = friendsOf(uid);
        JSONArray members = new JSONArray();
        JSONArray asked = call.json().optJSONArray("members");
        for (int i = 0; asked != null && i < asked.length(); i++) {
            if (friends.contains(asked.optString(i))) {
                members.put(asked.optString(i));
            }
        }
        list.put("name", name).put("members", members);
        return Json.of("ok", true, "list", Json.copy(list));
    }

    // The user's friends: both friend edges there.
    private List<String> friendsOf(String uid) {
        List<String> friends = new ArrayList<>();
        for (JSONObject edge : store.edges) {
            String other = edge.optString("target");
            if (uid.equals(edge.optString("actor")) && edge.optString("kind").equals("friend") && friendOf(other, uid)) {
                friends.add(other);
            }
        }
        return friends;
    }

    private boolean friendOf(String actor, String target) {
        for (JSONObject edge : store.edges) {
            if (actor.equals(edge.optString("actor")) && target.equals(edge.optString("target")) && edge.optString("kind").equals("friend")) {
                return true;
            }
        }
        return false;
    }
}
