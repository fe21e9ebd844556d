/*
 * A Runnable whose action index selects one AudienceSelector operation: open the friend-list
 * chooser, toggle the tag or GIF sections, enable the audience, or enable mentions and refresh the
 * mention button. Every branch reads and writes the selector's fields directly.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Audience selector actions, chosen by an action index. */
public final class FriendsTaskRunnable implements Runnable {
    public final int action;
    public final AudienceSelector composer;

    public FriendsTaskRunnable(AudienceSelector composer, int action) { this.action = action; this.composer = composer; }

    @Override
    public final void run() {
        switch (action) {
        case 0:
            AudienceSelector c = composer;
            // Does nothing until friend lists have loaded, or once the selector is dismissed.
            if (!c.friendsLoaded || c.dismissed) return;
            List labels = new ArrayList();
            ArrayList ids = new ArrayList();
            for (int i = 0; i < c.friendLists.length(); i++) {
                JSONObject list = c.friendLists.optJSONObject(i);
                // Lists flagged "close" are skipped; labels and ids grow together, so the position
                // of the chosen row also indexes its id.
                if (list == null || list.optBoolean("close")) continue;
                labels.add(list.optString("name"));
                ids.add(list.optString("id"));
            }
            // With no eligible list, a hint appears in the status text instead of a dialog.
            if (labels.isEmpty()) c.statusText.setText(c.localize("أنشئ قائمة من صفحة الأصدقاء والجمهور أولًا", "Create a list in Friends and audiences first", "Créez d’abord une liste dans Amis et audiences"));
            else {
                android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(c.getContext())
                    .setTitle(c.localize("قائمة أصدقاء", "Friend list", "Liste d’amis"))
                    .setItems((CharSequence[]) labels.toArray(new String[0]), new ChoiceClickListener(c, ids, 1))
                    .setNegativeButton(c.localize("إلغاء", "Cancel", "Annuler"), null).show();
                // The shown dialog is recorded in the selector's dialogs list.
                c.dialogs.add(dialog);
            }
            break;
        case 1:
            AudienceSelector ts = composer;
            ts.tagsExpanded = !ts.tagsExpanded; ts.refreshLabels(); break;
        case 2:
            AudienceSelector gs = composer;
            gs.gifsExpanded = !gs.gifsExpanded; gs.refreshLabels(); break;
        case 3:
            AudienceSelector ss = composer;
            // Actions 3 and 4 have the same effect.
            ss.audienceEnabled = true; break;
        case 4:
            AudienceSelector fa = composer;
            fa.audienceEnabled = true; break;
        default:
            // Any other index, including negative ones, ends up here; with tags collapsed and two
            // mentioned friends, the label reads "▸ Tag people (2)".
            AudienceSelector c2 = composer;
            c2.mentionsEnabled = true;
            c2.mentionButton.setText((c2.tagsExpanded ? "▾ " : "▸ ") + c2.localize("الإشارة إلى أشخاص", "Tag people", "Identifier des personnes") + " (" + c2.mentionedFriends.size() + ")");
            break;
        }
    }
}
