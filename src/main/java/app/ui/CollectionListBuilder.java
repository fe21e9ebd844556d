/*
 * Builds the saved-items list from a JSON payload of entities and edges, and separately screens a
 * result passed to d. container holds a LinearLayout or an Intent depending on the constructor,
 * and each method casts it. onResult2 therefore needs the MainActivity constructor and d needs the
 * Intent one. When not editable, a card of collection chips and management buttons comes first;
 * entities are then filtered and drawn.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.draverio.app.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CollectionListBuilder implements JsonCallback3, z1.a_2 {
    public final Context context;
    public final boolean editable;
    public final Object container;
    public CollectionListBuilder(Context context, Intent request, boolean editable) { this.context = context; this.container = request; this.editable = editable; }
    public CollectionListBuilder(MainActivity a, boolean editable, LinearLayout box) { this.context = a; this.editable = editable; this.container = box; }
    @Override public void onResult2(JSONObject data) {
        MainActivity a = (MainActivity) context;
        boolean editable = this.editable;
        LinearLayout box = (LinearLayout) container;
        // A collection is an edge whose actor is the current user and whose kind is
        // saved_collection.
        if (!editable) {
        LinearLayout card = a.addCard(box);
        card.addView(a.createButton(new MainActivityTask(a, 25), a.localize("مجموعة محفوظات جديدة", "New saved collection", "Nouvelle collection"), true));
        ArrayList<JSONObject> groups = new ArrayList<>();
        JSONArray edges = MainActivity.optArray("edges", data);
        for (int i = 0; i < edges.length(); i++) {
            JSONObject edge = edges.optJSONObject(i);
            if (edge != null && edge.optString("actor").equals(a.currentUserId) && edge.optString("kind").equals("saved_collection")) groups.add(edge);
        }
        java.util.ArrayList<String> labels = new java.util.ArrayList<>();
        // Labels start with an All entry, so label i + 1 matches groups[i].
        labels.add(a.localize("الكل", "All", "Tout"));
        for (JSONObject group : groups) labels.add(group.optString("value"));
        a.addChipRow(card, labels.toArray(new String[0]), new SelectionConsumer(a, groups, 2));
        // Rename and remove buttons are added for each collection whose target equals apiToken;
        // with an empty token, none are added.
        if (!a.apiToken.isEmpty()) for (JSONObject group : groups) if (group.optString("target").equals(a.apiToken)) {
            card.addView(a.createButton(new SocketEventTask(a, group, 17), a.localize("إعادة تسمية المجموعة", "Rename collection", "Renommer la collection"), false));
            card.addView(a.createButton(new SocketEventTask(a, group, 18), a.localize("إزالة المجموعة مع الاحتفاظ بالمحفوظات", "Remove collection, keep saved items", "Retirer la collection, conserver les éléments"), false));
        }
        }
        JSONArray entities = MainActivity.optArray("entities", data);
        JSONArray edges = MainActivity.optArray("edges", data);
        int shown = 0;
        for (int i = 0; i < entities.length(); i++) {
            JSONObject entity = entities.optJSONObject(i);
            if (entity == null) continue;
            // With a token and a non-editable view, an entity is kept only if some edge of kind
            // saved targets its id with value equal to apiToken.
            if (!a.apiToken.isEmpty() && !editable) {
                boolean saved = false;
                for (int j = 0; j < edges.length(); j++) {
                    JSONObject edge = edges.optJSONObject(j);
                    if (edge != null && edge.optString("kind").equals("saved") && edge.optString("target").equals(entity.optString("id")) && edge.optString("value").equals(a.apiToken)) saved = true;
                }
                if (!saved) continue;
            }
            // post, video and poll get a full post card, plus a move button when not editable; any
            // other kind gets a title row with an open button.
            if (Arrays.asList("post", "video", "poll").contains(entity.optString("kind"))) {
                a.buildPostCard(box, entity);
                if (!editable) box.addView(a.createButton(new BitmapPostTask(a, entity, edges, 5), a.localize("نقل إلى مجموعة", "Move to collection", "Déplacer vers une collection"), false));
                shown++;
            } else {
                ViewGroup row = a.addCard(box);
                row.addView(a.createTextView(entity.optString("title"), 16, a.textColor));
                row.addView(a.createButton(new SocketEventTask(a, entity, 19), a.localize("عرض", "Open", "Ouvrir"), false));
                shown++;
            }
        }
        // An empty or fully filtered list leaves shown at 0 and shows the placeholder.
        if (shown == 0) box.addView(a.createTextView(a.localize("لا توجد عناصر هنا بعد", "No items here yet", "Aucun élément pour le moment"), 13, a.mutedColor));
    }
    @Override public Object d(z1.o_2 result) {
        Intent request = (Intent) container;
        // If g1.b_2.d() is false, result comes back unchanged and g() is never cast. If it is true
        // and g() is the Integer 402, the result is replaced by the chain built from context, the
        // stored Intent and editable.
        return g1.b_2.d() && ((Integer) result.g()).intValue() == 402 ? w2.j_2.a(context, request, editable).d(new w2.g_2(), new RequestHandler(22)) : result;
    }
}
