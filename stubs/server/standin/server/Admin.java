/*
 * The platform administration of the stand-in backend, for members whose profile role is admin or
 * owner (the owner is the account whose e-mail the system property wetalk.owner names; Store gives
 * it the role on its first session). Others are refused with 403.
 *   GET  /api/admin?section=overview|users|verification|content|reports|removed|calls|logs|news|
 *        settings|adverts&q=&offset=   {result}: an object for overview and settings, else a page
 *        of 50 rows matching q
 *   POST /api/admin {op: profileEdit | suspend | role | removeMember | verify | moderate |
 *        removeEntity | resolve, id, reason (5 characters at least), …}; {op: restoreRemoved, id};
 *        {op: settings, values}; {op: saveAdvert, …}, {op: archiveAdvert | restoreAdvert, id}.
 *        Only the owner changes roles. Each op is written to the logs.
 *   GET  /api/admin/notifications   {history}: the announcements, newest first
 *   POST /api/admin/notifications {op: preview, audience: all|user|pages|page|groups|group, target,
 *        title, body}   {id, count, targetName}; {op: send, id, expectedCount} delivers an admin
 *        notice to each recipient (refused when the count changed); {op: revoke, id} takes them back
 * and the /api/community ops for adverts (any member): ads (the running adverts by priority),
 * advertEvent {id, kind: impression|click}, and for admins advertAnalytics&days=.
 */
package standin.server;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the admin panel and the advert and announcement features over the shared Store. Every
 * route passes through serve, which holds the store's monitor for the whole request, resolves the
 * session cookie, checks the admin role when asked, and turns Refused, JSON and number-parsing
 * errors into HTTP failures. GET requests build read-only views through section and page. POST ops
 * change the store's profiles, entities, reports and notices, or the lists this class keeps in
 * memory, and then append a log row. Announcements go from preview (a stored draft) to send (only
 * if the recipient count still matches) to revoke.
 */
final class Admin extends OpHandler {
    /**
     * Rows per page in the listing sections; offset 100 returns rows 100 to 149.
     */
    private static final int PAGE = 50;
    /**
     * Milliseconds in one day (86,400,000), used to turn the analytics window in days into a
     * cutoff time.
     */
    private static final long DAY = 24 * 60 * 60_000L;
    /**
     * Ops that need a trimmed reason of five characters or more. restoreRemoved, settings and the
     * advert ops need none.
     */
    private static final Set<String> REASONED = new HashSet<>(Arrays.asList(
            "profileEdit", "suspend", "role", "removeMember", "verify", "moderate", "removeEntity", "resolve"));

    /**
     * Held by reference from the constructor, so rows that the list's owner adds appear in the
     * calls section and the overview total.
     */
    private final List<JSONObject> calls;
    /**
     * One row per removeMember or removeEntity. A row is flagged restored rather than dropped, so
     * a second restore of the same id finds no row with restored 0 and fails with 404.
     */
    private final List<JSONObject> removed = new ArrayList<>();
    /**
     * Appended in time order; the logs section reads it from the end to show the newest first.
     */
    private final List<JSONObject> logs = new ArrayList<>();
    /**
     * Keeps the order in which each key was first set. Only the keys listed in the settings op are
     * ever stored.
     */
    private final Map<String, String> settings = new LinkedHashMap<>();
    /**
     * Advert objects in creation order. Their status is derived on each read by status, never
     * stored.
     */
    private final List<JSONObject> adverts = new ArrayList<>();
    /**
     * Every impression and click, including repeats by the same member. analytics counts distinct
     * members per advert.
     */
    private final List<JSONObject> advertEvents = new ArrayList<>();
    /**
     * Drafts, sent and revoked announcements in creation order. Drafts stay here even when never
     * sent.
     */
    private final List<JSONObject> announcements = new ArrayList<>();

    Admin(Store store, List<JSONObject> calls) {
        super(store);
        this.calls = calls;
    }

    /**
     * False for a null uid or an unknown profile. The role must be exactly admin or owner, so
     * moderators are refused.
     */
    static boolean isAdmin(Store store, String uid) {
        JSONObject me = uid == null ? null : store.profiles.get(uid);
        return me != null && Arrays.asList("admin", "owner").contains(me.optString("role"));
    }

    // Runs a route under the store's lock: 401 without a session, 403 for members when adminOnly.
    interface Route {
        /**
         * Runs inside the store lock. A thrown Refused becomes that status and message instead of
         * a 200 reply.
         */
        JSONObject answer(String uid) throws Refused, JSONException;
    }

    /**
     * Holding the store's monitor around the session check and the route means reads and edits
     * from concurrent requests do not interleave. Parse failures from Integer.parseInt or
     * Long.parseLong (offset, priority, expectedCount, days) become 400, like JSON errors.
     */
    static void serve(Store store, Call call, boolean adminOnly, Route route) throws IOException {
        JSONObject reply;
        try {
            synchronized (store) {
                String uid = store.sessionUser(call.cookie(NativeAuth.COOKIE));
                if (uid == null) {
                    throw new Refused(401, "Sign in required");
                }
                if (adminOnly && !isAdmin(store, uid)) {
                    throw new Refused(403, "Administrators only");
                }
                reply = route.answer(uid);
            }
        } catch (Refused e) {
            call.fail(e.status, e.getMessage());
            return;
        } catch (JSONException | NumberFormatException e) {
            call.fail(400, "Bad request");
            return;
        }
        // Sent after the lock is released, so writing the response does not block other requests.
        call.reply(200, reply);
    }

    void handleAdmin(Call call) throws IOException {
        // Any method other than GET is treated as an op. The query is trimmed and lower-cased once
        // here because matches compares against lower-cased text.
        serve(store, call, true, uid -> call.method.equals("GET") ? Json.of("result", section(call.param("section"),
                call.param("q").trim().toLowerCase(Locale.ROOT), call.param("offset"))) : op(uid, call.param("op"), call));
    }

    void handleNotifications(Call call) throws IOException {
        // GET lists the history; any other method runs an announcement op.
        serve(store, call, true, uid -> call.method.equals("GET") ? history() : announce(uid, call.param("op"), call));
    }

    private static boolean matches(String q, String... texts) {
        // An empty query matches everything. The texts are joined with spaces, so a query can span
        // two fields; "ann smith" matches name "Ann" followed by an email that starts with
        // "smith".
        return q.isEmpty() || String.join(" ", texts).toLowerCase(Locale.ROOT).contains(q);
    }

    private static JSONArray page(List<JSONObject> rows, String offset) {
        // A negative offset counts from 0, an offset past the end gives an empty array, and a
        // non-numeric one throws NumberFormatException, which serve answers with 400.
        int from = offset.isEmpty() ? 0 : Math.max(0, Integer.parseInt(offset));
        JSONArray result = new JSONArray();
        for (int i = from; i < rows.size() && i < from + PAGE; i++) {
            result.put(Json.copy(rows.get(i)));
        }
        return result;
    }

    private String name(String uid) {
        JSONObject profile = store.profiles.get(uid);
        // An unknown uid gives an empty name, so rows about deleted or unknown members still
        // render.
        return profile == null ? "" : profile.optString("name");
    }

    private JSONObject entity(String id) throws Refused {
        // Linear scan that returns the first entity with this id, or 404.
        for (JSONObject entity : store.entities) {
            if (entity.optString("id").equals(id)) {
                return entity;
            }
        }
        throw new Refused(404, "No such item");
    }

    private JSONObject profile(String id) throws Refused {
        JSONObject profile = store.profiles.get(id);
        if (profile == null) {
            throw new Refused(404, "No such member");
        }
        return profile;
    }

    /**
     * overview and settings return objects directly without paging. Every other section collects
     * matching rows and pages them. An unknown section falls to default and yields an empty page.
     */
    private Object section(String section, String q, String offset) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        switch (section) {
            case "overview": {
                // TreeMap orders the content kinds alphabetically. Entities marked deleted are
                // left out.
                Map<String, Integer> kinds = new TreeMap<>();
                for (JSONObject entity : store.entities) {
                    if (entity.optInt("deleted") != 1) {
                        kinds.merge(entity.optString("kind"), 1, Integer::sum);
                    }
                }
                JSONArray content = new JSONArray();
                kinds.forEach((kind, count) -> content.put(Json.of("kind", kind, "count", count)));
                // total counts every profile, including removed ones; real_members excludes rows
                // with removed 1.
                long real = store.profiles.values().stream().filter(p -> p.optInt("removed") != 1).count();
                long open = store.reports.stream().filter(r -> r.optInt("resolved") != 1).count();
                return Json.of("users", Json.of("total", store.profiles.size(), "real_members", real),
                        "reports", Json.of("total", open), "calls", Json.of("total", calls.size()), "content", content);
            }
            case "settings": {
                JSONArray values = new JSONArray();
                settings.forEach((key, value) -> values.put(Json.of("key", key, "value", value)));
                return Json.of("settings", values);
            }
            case "users":
                for (JSONObject profile : store.profiles.values()) {
                    // Searches the profile name and the contact email. The posts count covers
                    // every entity the member owns, deleted ones included.
                    if (matches(q, profile.optString("name"), store.contacts.get(profile.optString("id")).optString("email"))) {
                        String id = profile.optString("id");
                        rows.add(Json.copy(profile).put("posts", store.entities.stream().filter(e -> id.equals(e.optString("owner"))).count()));
                    }
                }
                break;
            case "verification":
                // Members first, then pages and groups. Members carry a name field and entities a
                // title, along with the type each one is.
                for (JSONObject profile : store.profiles.values()) {
                    if (matches(q, profile.optString("name"))) {
                        rows.add(Json.of("id", profile.optString("id"), "name", profile.optString("name"), "type", "user",
                                "verified", profile.optInt("verified"), "created", profile.optLong("created")));
                    }
                }
                for (JSONObject entity : store.entities) {
                    if (Arrays.asList("page", "group").contains(entity.optString("kind")) && matches(q, entity.optString("title"))) {
                        rows.add(Json.of("id", entity.optString("id"), "title", entity.optString("title"), "type", entity.optString("kind"),
                                "verified", entity.optInt("verified"), "created", entity.optLong("created")));
                    }
                }
                break;
            case "content":
                // Walks the list from its end so later entities come first. The title falls back
                // to the owner's name, the reason field carries the owner's name, and the state
                // defaults to visible.
                for (int i = store.entities.size() - 1; i >= 0; i--) {
                    JSONObject entity = store.entities.get(i);
                    if (entity.optInt("deleted") != 1 && matches(q, entity.optString("title"), entity.optString("body"))) {
                        rows.add(Json.of("id", entity.optString("id"), "title", entity.optString("title", name(entity.optString("owner"))),
                                "body", entity.optString("body"), "kind", entity.optString("kind"), "reason", name(entity.optString("owner")),
                                "state", entity.optString("moderation_state", "visible"), "created", entity.optLong("created")));
                    }
                }
                break;
            case "reports":
                for (JSONObject report : store.reports) {
                    if (report.optInt("resolved") != 1 && matches(q, report.optString("body"))) {
                        // A report whose target is not an entity, such as a reported member, gets
                        // an empty object. The title then falls back to the name of the target id,
                        // and the kind to the report's own kind.
                        JSONObject target = store.entities.stream().filter(e -> e.optString("id").equals(report.optString("target")))
                                .findFirst().orElse(new JSONObject());
                        rows.add(Json.of("id", report.optString("id"), "target", report.optString("target"), "actor", report.optString("reporter"),
                                "title", target.optString("title", name(report.optString("target"))), "body", report.optString("body"),
                                "reason", name(report.optString("reporter")), "kind", target.optString("kind", report.optString("kind")),
                                "state", target.optString("moderation_state", "visible"), "created", report.optLong("created")));
                    }
                }
                break;
            case "removed":
                // Restored rows are listed too; only the search text filters them.
                for (JSONObject row : removed) {
                    if (matches(q, row.optString("title"), row.optString("reason"))) {
                        rows.add(row);
                    }
                }
                break;
            case "calls":
                for (JSONObject row : calls) {
                    // Calls are searched and labelled by the names of both parties, looked up at
                    // read time.
                    if (matches(q, name(row.optString("caller")), name(row.optString("callee")))) {
                        rows.add(Json.copy(row).put("caller_name", name(row.optString("caller"))).put("callee_name", name(row.optString("callee"))));
                    }
                }
                break;
            case "logs":
                // Reads from the end so the newest log rows come first.
                for (int i = logs.size() - 1; i >= 0; i--) {
                    if (matches(q, logs.get(i).optString("action"), logs.get(i).optString("detail"))) {
                        rows.add(logs.get(i));
                    }
                }
                break;
            case "adverts":
                for (JSONObject advert : adverts) {
                    if (matches(q, advert.optString("title"), advert.optString("advertiser"))) {
                        rows.add(advert);
                    }
                }
                break;
            default:
                break;
        }
        return page(rows, offset);
    }

    private JSONObject op(String uid, String op, Call call) throws Refused, JSONException {
        String id = call.param("id");
        String reason = call.param("reason").trim();
        // The reason is checked before the switch, so a short reason fails with 400 even when the
        // id is unknown.
        if (REASONED.contains(op) && reason.length() < 5) {
            throw new Refused(400, "Explain the reason");
        }
        // Taken once so the removed row and the log row of one op share a timestamp.
        long now = System.currentTimeMillis();
        switch (op) {
            case "profileEdit":
                // Overwrites all three fields with trimmed values, even empty ones.
                profile(id).put("name", call.param("name").trim()).put("bio", call.param("bio").trim()).put("city", call.param("city").trim());
                break;
            case "suspend":
                // Boolean.parseBoolean gives true only for "true" in any case; any other value
                // unsuspends.
                profile(id).put("suspended", Boolean.parseBoolean(call.param("suspended")) ? 1 : 0);
                break;
            case "role": {
                JSONObject profile = profile(id);
                // The target is looked up first, so an unknown id gives 404 before the owner
                // check. The caller's own profile exists because serve already checked the role.
                if (!store.profiles.get(uid).optString("role").equals("owner")) {
                    throw new Refused(403, "Only the owner changes roles");
                }
                // The owner's role cannot be changed, and owner cannot be granted. Only member,
                // moderator and admin are accepted.
                if (profile.optString("role").equals("owner") || !Arrays.asList("member", "moderator", "admin").contains(call.param("role"))) {
                    throw new Refused(400, "This role cannot be given");
                }
                profile.put("role", call.param("role"));
                break;
            }
            case "removeMember": {
                JSONObject profile = profile(id);
                // Admins cannot remove themselves or the owner. A removal also suspends, and
                // restoreRemoved clears both flags.
                if (id.equals(uid) || profile.optString("role").equals("owner")) {
                    throw new Refused(403, "This account cannot be removed");
                }
                profile.put("removed", 1).put("suspended", 1);
                removed.add(Json.of("id", id, "kind", "user", "title", profile.optString("name"), "reason", reason, "restored", 0, "created", now));
                break;
            }
            case "verify": {
                // Profile ids are tried before entity ids, so an id found in profiles never
                // reaches entity.
                JSONObject target = store.profiles.containsKey(id) ? store.profiles.get(id) : entity(id);
                target.put("verified", Boolean.parseBoolean(call.param("verified")) ? 1 : 0);
                break;
            }
            case "moderate":
                // Any state other than "hidden" makes the entity visible again.
                entity(id).put("moderation_state", call.param("state").equals("hidden") ? "hidden" : "visible");
                break;
            case "removeEntity": {
                JSONObject entity = entity(id);
                // A soft delete: the entity stays in the store and restoreRemoved clears the flag.
                entity.put("deleted", 1);
                removed.add(Json.of("id", id, "kind", entity.optString("kind"), "title", entity.optString("title"), "reason", reason,
                        "restored", 0, "created", now));
                break;
            }
            case "resolve":
                for (JSONObject report : store.reports) {
                    // Resolves every report on the target, or only the given reporter's reports
                    // when a reporter is passed.
                    if (report.optString("target").equals(id) && (call.param("reporter").isEmpty() || report.optString("reporter").equals(call.param("reporter")))) {
                        report.put("resolved", 1);
                    }
                }
                break;
            case "restoreRemoved": {
                // Takes the first row for this id that is still unrestored. Its kind decides
                // whether the member's flags or the entity's deleted flag are cleared.
                JSONObject row = removed.stream().filter(r -> r.optString("id").equals(id) && r.optInt("restored") == 0).findFirst()
                        .orElseThrow(() -> new Refused(404, "Nothing to restore"));
                row.put("restored", 1);
                if (row.optString("kind").equals("user")) {
                    profile(id).put("removed", 0).put("suspended", 0);
                } else {
                    entity(id).put("deleted", 0);
                }
                break;
            }
            case "settings": {
                // Read from the JSON body, not from params. Keys outside this list are ignored,
                // and absent keys keep their current value.
                JSONObject values = call.json().getJSONObject("values");
                for (String key : new String[]{"name", "tagline", "announcement", "publishing", "calls_enabled", "groups_enabled", "news_enabled", "live_enabled"}) {
                    if (values.has(key)) {
                        settings.put(key, values.getString(key));
                    }
                }
                break;
            }
            case "saveAdvert":
                return saveAdvert(call, now);
            case "archiveAdvert":
            case "restoreAdvert":
                // Sets only the archived flag. status checks archived before all other states, so
                // an archived advert never counts as running.
                advert(id).put("archived", op.equals("archiveAdvert") ? 1 : 0);
                break;
            default:
                // Unknown ops fail before the log line below, so they leave no log row.
                throw new Refused(404, "Unknown op: " + op);
        }
        // Detail reads as the admin's name, an arrow, the target id and, when one was given, ":
        // reason".
        logs.add(Json.of("id", Store.randomToken(9), "action", op, "detail", name(uid) + " → " + id + (reason.isEmpty() ? "" : ": " + reason), "created", now));
        return Json.of("ok", true);
    }

    // ----- Adverts -----

    private JSONObject advert(String id) throws Refused {
        // Looks up an advert by id, failing with 404 if there is none.
        return adverts.stream().filter(a -> a.optString("id").equals(id)).findFirst().orElseThrow(() -> new Refused(404, "No such advert"));
    }

    private JSONObject saveAdvert(Call call, long now) throws Refused, JSONException {
        String title = call.param("title").trim();
        String url = call.param("url").trim();
        // Priority defaults to 50. Empty starts and ends become 0, which means no start or end
        // limit.
        int priority = call.param("priority").isEmpty() ? 50 : Integer.parseInt(call.param("priority"));
        long starts = call.param("starts").isEmpty() ? 0 : Long.parseLong(call.param("starts"));
        long ends = call.param("ends").isEmpty() ? 0 : Long.parseLong(call.param("ends"));
        if (title.isEmpty() || !url.matches("https?://[^\\s/@]+(/\\S*)?")) {
            throw new Refused(400, "Enter a title and a valid web URL");
        }
        // The schedule is checked only when both ends are set; starts 1000 with ends 1000 is
        // refused, while ends 0 always passes.
        if (priority < 0 || priority > 100 || ends > 0 && starts > 0 && ends <= starts) {
            throw new Refused(400, "Check the priority and the schedule");
        }
        JSONObject advert;
        // An empty id creates an advert with defaults of zero budget, MAD and traffic. A given id
        // must already exist or the call fails with 404.
        if (call.param("id").isEmpty()) {
            advert = Json.of("id", "ad-" + Store.randomToken(9), "archived", 0, "created", now, "budget_minor", 0, "currency", "MAD", "goal", "traffic");
            adverts.add(advert);
        } else {
            advert = advert(call.param("id"));
        }
        // These fields are overwritten on every save, whether the advert is new or existing.
        advert.put("title", title).put("body", call.param("body").trim()).put("url", url).put("label", call.param("label").trim())
                .put("image", call.param("image")).put("active", Boolean.parseBoolean(call.param("active")) ? 1 : 0)
                .put("starts", starts).put("ends", ends).put("priority", priority);
        // Budget, advertiser, currency and goal change only when the JSON body has budgetMinor,
        // which must lie between 0 and 100,000,000 minor units.
        if (call.json().has("budgetMinor")) {
            long budget = Long.parseLong(call.param("budgetMinor"));
            if (budget < 0 || budget > 100_000_000L) {
                throw new Refused(400, "Invalid planned budget");
            }
            advert.put("budget_minor", budget).put("advertiser", call.param("advertiser").trim())
                    .put("currency", call.param("currency")).put("goal", call.param("goal"));
        }
        return Json.of("ok", true, "id", advert.optString("id"));
    }

    /**
     * The first matching rule wins: archived, then paused, then scheduled, then expired. An active
     * advert with starts in the future is scheduled, and ends 0 never expires.
     */
    private static String status(JSONObject advert, long now) {
        if (advert.optInt("archived") == 1) {
            return "archived";
        } else if (advert.optInt("active") != 1) {
            return "paused";
        } else if (advert.optLong("starts") > now) {
            return "scheduled";
        } else if (advert.optLong("ends") > 0 && advert.optLong("ends") <= now) {
            return "expired";
        }
        return "active";
    }

    @Override
    JSONObject community(String uid, String op, Call call) throws Refused, JSONException {
        long now = System.currentTimeMillis();
        switch (op) {
            case "ads": {
                JSONArray ads = new JSONArray();
                // Only adverts whose status is active, highest priority first. A sorted ordered
                // stream is stable, so equal priorities keep their creation order.
                adverts.stream().filter(a -> status(a, now).equals("active"))
                        .sorted((a, b) -> Integer.compare(b.optInt("priority"), a.optInt("priority")))
                        .forEach(a -> ads.put(Json.of("id", a.optString("id"), "title", a.optString("title"), "body", a.optString("body"),
                                "url", a.optString("url"), "label", a.optString("label"), "image", a.optString("image"))));
                return Json.of("ads", ads);
            }
            case "advertEvent": {
                String kind = call.param("kind");
                if (!kind.equals("impression") && !kind.equals("click")) {
                    throw new Refused(400, "Unknown event");
                }
                // Fails with 404 for an unknown advert. Paused, archived or expired adverts still
                // accept events.
                advert(call.param("id"));
                advertEvents.add(Json.of("ad", call.param("id"), "user", uid, "kind", kind, "created", now));
                return Json.of("ok", true);
            }
            case "advertAnalytics":
                if (!isAdmin(store, uid)) {
                    throw new Refused(403, "Administrators only");
                }
                // The window defaults to 30 days.
                return analytics(now, call.param("days").isEmpty() ? 30 : Integer.parseInt(call.param("days")));
            default:
                return null;
        }
    }

    private static double ctr(int impressions, int clicks) {
        // A percentage rounded to one decimal: 3 clicks from 7 impressions gives round(428.57) =
        // 429, then 42.9. With no impressions it is 0.
        return impressions == 0 ? 0 : Math.round(clicks * 1000.0 / impressions) / 10.0;
    }

    // Unique viewers and clickers per advert, daily counts and the planned budgets of the period.
    private JSONObject analytics(long now, int days) throws JSONException {
        long since = now - days * DAY;
        Map<String, Set<String>> seen = new LinkedHashMap<>();
        Map<String, Set<String>> clicked = new LinkedHashMap<>();
        Map<String, int[]> daily = new TreeMap<>();
        for (JSONObject event : advertEvents) {
            if (event.optLong("created") < since) {
                continue;
            }
            boolean click = event.optString("kind").equals("click");
            (click ? clicked : seen).computeIfAbsent(event.optString("ad"), k -> new LinkedHashSet<>()).add(event.optString("user"));
            String day = Instant.ofEpochMilli(event.optLong("created")).atZone(ZoneOffset.UTC).toLocalDate().toString();
            // Daily counts tally every event, repeats included, so they can exceed the summary
            // totals. Dates are UTC yyyy-MM-dd, which the TreeMap sorts by day.
            daily.computeIfAbsent(day, k -> new int[2])[click ? 1 : 0]++;
        }
        JSONArray campaigns = new JSONArray();
        Map<String, Long> budgets = new TreeMap<>();
        int active = 0;
        int scheduled = 0;
        int impressions = 0;
        int clicks = 0;
        for (JSONObject advert : adverts) {
            String status = status(advert, now);
            // Distinct viewers and clickers within the window. An advert with no events gets 0.
            int views = seen.getOrDefault(advert.optString("id"), Set.of()).size();
            int taps = clicked.getOrDefault(advert.optString("id"), Set.of()).size();
            active += status.equals("active") ? 1 : 0;
            scheduled += status.equals("scheduled") ? 1 : 0;
            impressions += views;
            clicks += taps;
            if (!status.equals("archived")) {
                // Planned budgets summed per currency, leaving out archived adverts. The TreeMap
                // orders currency codes alphabetically.
                budgets.merge(advert.optString("currency"), advert.optLong("budget_minor"), Long::sum);
            }
            campaigns.put(Json.copy(advert).put("status", status).put("impressions", views).put("clicks", taps).put("ctr", ctr(views, taps)));
        }
        JSONArray budgetRows = new JSONArray();
        budgets.forEach((currency, minor) -> budgetRows.put(Json.of("currency", currency, "minor", minor)));
        JSONArray dailyRows = new JSONArray();
        daily.forEach((day, counts) -> dailyRows.put(Json.of("day", day, "impressions", counts[0], "clicks", counts[1])));
        return Json.of("summary", Json.of("active", active, "scheduled", scheduled, "impressions", impressions, "clicks", clicks,
                "ctr", ctr(impressions, clicks)), "budgets", budgetRows, "daily", dailyRows, "campaigns", campaigns);
    }

    // ----- Announcements -----

    private JSONObject history() {
        JSONArray rows = new JSONArray();
        // Newest first, with drafts left out, so previews that were never sent stay hidden.
        for (int i = announcements.size() - 1; i >= 0; i--) {
            if (!announcements.get(i).optString("state").equals("draft")) {
                Json.add(rows, announcements.get(i));
            }
        }
        return Json.of("history", rows);
    }

    // The members an audience reaches, and its name.
    private Set<String> recipients(String audience, String target, StringBuilder targetName) throws Refused {
        // A set, so a page owner who also follows it is notified once. Insertion order follows the
        // scan.
        Set<String> people = new LinkedHashSet<>();
        switch (audience) {
            case "all":
                targetName.append("All members");
                people.addAll(store.profiles.keySet());
                break;
            case "user":
                targetName.append(profile(target).optString("name"));
                people.add(target);
                break;
            case "pages":
            case "page":
            case "groups":
            case "group": {
                String kind = audience.startsWith("page") ? "page" : "group";
                // Singular audiences (page, group) target one entity; plural ones cover every
                // entity of that kind.
                boolean one = !audience.endsWith("s");
                // A single target must be an entity of the matching kind: 404 if the entity is
                // unknown, 400 if the kind differs.
                if (one && !entity(target).optString("kind").equals(kind)) {
                    throw new Refused(400, "Choose the recipients");
                }
                targetName.append(one ? entity(target).optString("title") : kind.equals("page") ? "All pages" : "All groups");
                for (JSONObject entity : store.entities) {
                    String id = entity.optString("id");
                    // Deleted entities are skipped, so a deleted single target reaches no one.
                    if (entity.optString("kind").equals(kind) && entity.optInt("deleted") != 1 && (!one || id.equals(target))) {
                        people.add(entity.optString("owner"));
                        for (JSONObject edge : store.edges) {
                            // Pages reach their follow edges and groups their member edges,
                            // besides each entity's owner.
                            if (id.equals(edge.optString("target")) && edge.optString("kind").equals(kind.equals("page") ? "follow" : "member")) {
                                people.add(edge.optString("actor"));
                            }
                        }
                    }
                }
                break;
            }
            default:
                throw new Refused(400, "Unknown audience");
        }
        // Drops ids with no profile, such as owners of entities whose profile is gone, and removed
        // members.
        people.removeIf(uid -> !store.profiles.containsKey(uid) || store.profiles.get(uid).optInt("removed") == 1);
        return people;
    }

    private JSONObject announce(String uid, String op, Call call) throws Refused, JSONException {
        switch (op) {
            case "preview": {
                // Each preview stores a new draft, even when the same text is previewed again.
                if (call.param("title").trim().isEmpty() || call.param("body").trim().isEmpty()) {
                    throw new Refused(400, "Write a title and a text");
                }
                StringBuilder targetName = new StringBuilder();
                int count = recipients(call.param("audience"), call.param("target"), targetName).size();
                JSONObject draft = Json.of("id", "an-" + Store.randomToken(9), "audience", call.param("audience"), "target", call.param("target"),
                        "target_name", targetName.toString(), "title", call.param("title").trim(), "body", call.param("body").trim(),
                        "state", "draft", "recipient_count", count, "sender", uid, "created", System.currentTimeMillis());
                announcements.add(draft);
                return Json.of("id", draft.optString("id"), "count", count, "targetName", targetName.toString());
            }
            case "send": {
                JSONObject row = announcement(call.param("id"));
                if (!row.optString("state").equals("draft")) {
                    throw new Refused(409, "Already sent");
                }
                Set<String> people = recipients(row.optString("audience"), row.optString("target"), new StringBuilder());
                // The count must match the preview; 120 previewed and one member removed since
                // gives 119, and the send fails with 409. A missing expectedCount fails parsing
                // and gives 400.
                if (people.size() != Integer.parseInt(call.param("expectedCount"))) {
                    throw new Refused(409, "The recipients changed; preview again");
                }
                long now = System.currentTimeMillis();
                for (String person : people) {
                    store.notices.add(Json.of("id", Store.randomToken(9), "user", person, "kind", "admin", "announcement", row.optString("id"),
                            "title", row.optString("title"), "body", row.optString("body"), "context_name", row.optString("target_name"),
                            "seen", 0, "dismissed", 0, "created", now));
                }
                // created is overwritten with the send time, which the history shows.
                row.put("state", "sent").put("recipient_count", people.size()).put("created", now);
                return Json.of("ok", true, "count", people.size());
            }
            case "revoke": {
                JSONObject row = announcement(call.param("id"));
                // Removes every notice of this announcement, seen or not. Any state can be
                // revoked, and a revoked announcement can no longer be sent because it is no
                // longer a draft.
                store.notices.removeIf(notice -> row.optString("id").equals(notice.optString("announcement")));
                row.put("state", "revoked");
                return Json.of("ok", true);
            }
            default:
                throw new Refused(404, "Unknown op: " + op);
        }
    }

    private JSONObject announcement(String id) throws Refused {
        // Looks up an announcement by id, failing with 404 if there is none.
        return announcements.stream().filter(a -> a.optString("id").equals(id)).findFirst().orElseThrow(() -> new Refused(404, "No such announcement"));
    }
}
