/*
 * /api/news of the stand-in backend (401 without a session). The news sources are outside sites
 * whose RSS feeds the stand-in serves itself from small files it holds (stubs/server/feeds/<id>.xml,
 * read from the working directory, the project's base directory).
 *   GET  ?q=   {items, sources}: published items whose title or summary holds q, pinned ones first,
 *        then newest; the sources
 *   GET  ?admin=1&q=&state=draft|published|hidden&offset=   {items, sources}: every item, 50 a page
 * and for administrators (403 for others):
 *   POST refresh   reads each enabled source's feed and imports the items it does not hold yet
 *        (by link): published when the source publishes automatically, else draft
 *   POST source {id, enabled, autoPublish, priority 0–100}
 *   POST save {id (empty for a new item), title, summary, url, sourceId, sourceName, region,
 *        category, state, pinned, breaking, published (epoch ms or yyyy-MM-dd; empty is now)}
 *   POST state {id, state: published | hidden}
 */
package standin.server;

import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class News {
    private static final List<String> STATES = Arrays.asList("draft", "published", "hidden");

    private final Store store;
    private final List<JSONObject> items = new ArrayList<>();
    private final List<JSONObject> sources = new ArrayList<>(Arrays.asList(
            Json.of("id", "hespress", "name", "Hespress", "homepage", "https://www.hespress.com", "enabled", 1, "auto_publish", 1, "priority", 80),
            Json.of("id", "alyaoum24", "name", "Alyaoum 24", "homepage", "https://alyaoum24.com", "enabled", 1, "auto_publish", 0, "priority", 60),
            Json.of("id", "map", "name", "MAP", "homepage", "https://www.mapexpress.ma", "enabled", 0, "auto_publish", 0, "priority", 50)));

    News(Store store) {
        this.store = store;
    }

    void handle(Call call) throws IOException {
        Admin.serve(store, call, call.method.equals("POST") || call.param("admin").equals("1"),
                uid -> call.method.equals("GET") ? list(call) : op(call.param("op"), call));
    }

    private JSONObject list(Call call) {
        boolean admin = call.param("admin").equals("1");
        String q = call.param("q").trim().toLowerCase(Locale.ROOT);
        String state = admin ? call.param("state") : "published";
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject item : items) {
            if ((state.isEmpty() || item.optString("state").equals(state))
                    && (item.optString("title") + " " + item.optString("summary")).toLowerCase(Locale.ROOT).contains(q)) {
                rows.add(item);
            }
        }
        rows.sort((a, b) -> a.optInt("pinned") != b.optInt("pinned") ? Integer.compare(b.optInt("pinned"), a.optInt("pinned"))
                : Long.compare(b.optLong("published"), a.optLong("published")));
        int from = admin && !call.param("offset").isEmpty() ? Integer.parseInt(call.param("offset")) : 0;
        JSONArray page = new JSONArray();
        for (int i = from; i < rows.size() && i < from + 50; i++) {
            Json.add(page, rows.get(i));
        }
        JSONArray sourceRows = new JSONArray();
        sources.forEach(source -> Json.add(sourceRows, source));
        return Json.of("items", page, "sources", sourceRows, "refreshing", false);
    }

    private JSONObject find(List<JSONObject> rows, String id) throws OpHandler.Refused {
        return rows.stream().filter(row -> row.optString("id").equals(id)).findFirst()
                .orElseThrow(() -> new OpHandler.Refused(404, "Not found: " + id));
    }

    private static long date(String text) {
        if (text.trim().isEmpty()) {
            return System.currentTimeMillis();
        }
        return text.trim().matches("\\d+") ? Long.parseLong(text.trim())
                : LocalDate.parse(text.trim()).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    private JSONObject op(String op, Call call) throws OpHandler.Refused, JSONException {
        switch (op) {
            case "refresh":
                return Json.of("ok", true, "message", refresh() + " new items");
            case "source": {
                int priority = Integer.parseInt(call.param("priority"));
                if (priority < 0 || priority > 100) {
                    throw new OpHandler.Refused(400, "Priority must be 0–100");
                }
                find(sources, call.param("id")).put("enabled", Boolean.parseBoolean(call.param("enabled")) ? 1 : 0)
                        .put("auto_publish", Boolean.parseBoolean(call.param("autoPublish")) ? 1 : 0).put("priority", priority);
                return Json.of("ok", true);
            }
            case "save": {
                String title = call.param("title").trim();
                if (title.isEmpty() || !STATES.contains(call.param("state"))) {
                    throw new OpHandler.Refused(400, "Write a title");
                }
                JSONObject item;
                if (call.param("id").isEmpty()) {
                    item = Json.of("id", "news-" + Store.randomToken(9), "fetched", System.currentTimeMillis());
                    items.add(item);
                } else {
                    item = find(items, call.param("id"));
                }
                String sourceId = call.param("sourceId").isEmpty() ? "manual" : call.param("sourceId");
                item.put("title", title).put("summary", call.param("summary").trim()).put("url", call.param("url").trim())
                        .put("source_id", sourceId).put("source_name", call.param("sourceName").trim()).put("manual", sourceId.equals("manual") ? 1 : 0)
                        .put("region", call.param("region").trim()).put("category", call.param("category").trim()).put("state", call.param("state"))
                        .put("pinned", Boolean.parseBoolean(call.param("pinned")) ? 1 : 0).put("breaking", Boolean.parseBoolean(call.param("breaking")) ? 1 : 0)
                        .put("published", date(call.param("published")));
                return Json.of("ok", true, "id", item.optString("id"));
            }
            case "state": {
                if (!Arrays.asList("published", "hidden").contains(call.param("state"))) {
                    throw new OpHandler.Refused(400, "Unknown state");
                }
                find(items, call.param("id")).put("state", call.param("state"));
                return Json.of("ok", true);
            }
            default:
                throw new OpHandler.Refused(404, "Unknown op: " + op);
        }
    }

    // Imports the new items of each enabled source's feed; answers how many.
    private int refresh() throws OpHandler.Refused {
        int imported = 0;
        for (JSONObject source : sources) {
            if (source.optInt("enabled") != 1) {
                continue;
            }
            try {
                NodeList entries = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(Path.of("stubs/server/feeds", source.optString("id") + ".xml").toFile()).getElementsByTagName("item");
                for (int i = 0; i < entries.getLength(); i++) {
                    Element entry = (Element) entries.item(i);
                    String link = text(entry, "link");
                    if (items.stream().anyMatch(item -> item.optString("url").equals(link))) {
                        continue;
                    }
                    String pubDate = text(entry, "pubDate");
                    items.add(Json.of("id", "news-" + Store.randomToken(9), "title", text(entry, "title"), "summary", text(entry, "description"),
                            "url", link, "source_id", source.optString("id"), "source_name", source.optString("name"), "region", "morocco",
                            "category", text(entry, "category"), "state", source.optInt("auto_publish") == 1 ? "published" : "draft",
                            "pinned", 0, "breaking", 0, "manual", 0, "fetched", System.currentTimeMillis(),
                            "published", pubDate.isEmpty() ? System.currentTimeMillis()
                                    : ZonedDateTime.parse(pubDate, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli()));
                    imported++;
                }
            } catch (Exception e) {
                throw new OpHandler.Refused(502, "Could not read the feed of " + source.optString("name"));
            }
        }
        return imported;
    }

    private static String text(Element entry, String tag) {
        NodeList nodes = entry.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }
}
