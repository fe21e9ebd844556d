/*
 * Runs one of many main-screen actions, chosen by an integer kind and applied to a JSON object
 * from the caller. Some kinds post requests to the notification, news or admin endpoints and pass
 * a MainMenuRunnable of kind 8 for the activity to run after the request. Some call the moderation
 * helper with an op name. Some set the activity's profile or space and switch tab. Others build
 * dialogs whose save buttons hand the edited controls to DeferredAction or SpaceSettingsSaver.
 * Kind 11 wraps kind 14 in a confirmation, so the publish request is left to confirmAction.
 */
package app.ui;

import android.app.AlertDialog;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.draverio.app.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity, JSON object and kind are final, so an instance repeats the same action against the
 * same data each time it runs.
 */
public final class MainActionTask implements Runnable {
  /**
   * Selects the branch in run; any value outside 0 to 15 falls through to the edit-profile dialog.
   */
  public final int kind;
  public final MainActivity activity;
  public final JSONObject data;

  public MainActionTask(MainActivity activity, JSONObject data, int kind) {
    this.kind = kind;
    this.activity = activity;
    this.data = data;
  }
  @Override
  public final void run() {
    switch (kind) {
      case 0:
        // Revokes the notification named by the data's id; every request branch here passes the
        // same MainMenuRunnable kind 8.
        activity.sendRequest(
                "/api/admin/notifications",
                MainActivity.jsonOf("op", "revoke", "id", data.optString("id")),
                new MainMenuRunnable(activity, 8));
        break;
      case 1:
        // Moderation kinds 1, 3 and 6 differ only in the op string; each passes an empty options
        // object and a null final argument.
        activity.performModerationAction(data, "unsend", new JSONObject(), null);
        break;
      case 2:
        {
          // Edit-member dialog: the name, bio and city fields start with the data's values, and a
          // missing key shows as an empty field.
          LinearLayout l = activity.newPaddedLayout();
          EditText name =
              activity.addTextField(
                  l,
                  activity.localize("\u0627\u0644\u0627\u0633\u0645", "Name", "Nom"),
                  data.optString("name"),
                  false);
          // Only the bio field passes true as the last argument; name and city pass false.
          EditText bio =
              activity.addTextField(
                  l,
                  activity.localize(
                      "\u0646\u0628\u0630\u0629", "Bio", "Pr\u00e9sentation"),
                  data.optString("bio"),
                  true);
          EditText city =
              activity.addTextField(
                  l,
                  activity.localize(
                      "\u0627\u0644\u0645\u062f\u064a\u0646\u0629", "City", "Ville"),
                  data.optString("city"),
                  false);
          // DeferredAction receives the EditText instances themselves, not their text at build
          // time, along with the original data.
          l.addView(
              activity.createButton(
                  new DeferredAction(activity, data, name, bio, city),
                  activity.localize(
                      "\u062D\u0641\u0638", "Save", "Enregistrer"),
                  true));
          // The dialog is shown only after all fields and the button have been added to the
          // layout.
          activity.showLayoutDialog(
              l,
              activity.localize(
                  "\u062A\u0639\u062F\u064A\u0644 \u0627\u0644\u062D\u0633\u0627\u0628",
                  "Edit member",
                  "Modifier le membre"));
          break;
        }
      case 3:
        activity.performModerationAction(data, "hide", new JSONObject(), null);
        break;
      case 4:
        // Kinds 4 and 8 are identical: cache the profile, set profileId, then open the profile
        // tab, so the id is in place before openTab runs.
        activity.rememberProfile(data);
        activity.profileId = data.optString("id");
        activity.openTab("profile");
        break;
      case 5:
        // Unlike the space branch in ActionClickListener, this sets currentTab directly and
        // refreshes the feed instead of calling openTab.
        activity.spaceId = data.optString("id");
        activity.currentTab = "space";
        activity.refreshFeed();
        break;
      case 6:
        activity.performModerationAction(data, "unhide", new JSONObject(), null);
        break;
      case 7:
        activity.showPageDialog(data);
        break;
      case 8:
        activity.rememberProfile(data);
        activity.profileId = data.optString("id");
        activity.openTab("profile");
        break;
      case 9:
        {
          // News-source dialog: a heading, then one card per entry of the data's sources array; an
          // empty array leaves only the heading.
          LinearLayout l = activity.newPaddedLayout();
          l.addView(
              activity.createTextView(
                  activity.localize(
                      "\u0645\u0635\u0627\u062F\u0631 \u0627\u0644\u0623\u062E\u0628\u0627\u0631",
                      "News sources",
                      "Sources d\u2019actualit\u00e9s"),
                  18,
                  activity.textColor));
          JSONArray a = MainActivity.optArray("sources", data);
          for (int i = 0; i < a.length(); i++) {
            JSONObject s = a.optJSONObject(i);
            // Entries that are not JSON objects give null here and are skipped without a card.
            if (s != null) {
              SectionLayout card = activity.addCard(l);
              card.addView(
                  activity.createTextView(
                      s.optString("name", s.optString("id")), 16, activity.textColor));
              CheckBox enabled = new CheckBox(activity);
              CheckBox automatic = new CheckBox(activity);
              enabled.setText(
                  activity.localize(
                      "\u062A\u0641\u0639\u064A\u0644 \u0627\u0644\u0645\u0635\u062F\u0631",
                      "Enable source",
                      "Activer la source"));
              // Checked only when the flag is exactly 1; a missing key reads as 0, so the box
              // starts unchecked.
              enabled.setChecked(s.optInt("enabled") == 1);
              automatic.setText(
                  activity.localize(
                      "\u0646\u0634\u0631 \u062A\u0644\u0642\u0627\u0626\u064A",
                      "Automatic publication",
                      "Publication automatique"));
              automatic.setChecked(s.optInt("auto_publish") == 1);
              card.addView(enabled);
              card.addView(automatic);
              EditText priority =
                  activity.addTextField(
                      card,
                      activity.localize(
                          "\u0627\u0644\u0623\u0648\u0644\u0648\u064A\u0629 \u0645\u0646 0 \u0625\u0644\u0649 100",
                          "Priority 0–100",
                          "Priorit\u00e9 0–100"),
                      String.valueOf(s.optInt("priority")),
                      false);
              // Restricts the keyboard to digits; the 0–100 range appears only in the label text.
              priority.setInputType(InputType.TYPE_CLASS_NUMBER);
              // The theme is applied once the card holds its title, checkboxes and field, before
              // the save button is added.
              activity.applyTheme(card);
              card.addView(
                  activity.createButton(
                      new DeferredAction(activity, priority, s, enabled, automatic, 2),
                      activity.localize(
                          "\u062D\u0641\u0638 \u0627\u0644\u0645\u0635\u062F\u0631",
                          "Save source",
                          "Enregistrer la source"),
                      true));
            }
          }
          activity.showLayoutDialog(
              l,
              activity.localize(
                  "\u0645\u0635\u0627\u062F\u0631 \u0627\u0644\u0623\u062E\u0628\u0627\u0631",
                  "News sources",
                  "Sources"));
          break;
        }
      case 10:
        activity.showNewsEditor(data);
        break;
      case 11:
        // The news title is the confirmation message, and the kind-14 task shares this data, so
        // its request uses the same id.
        activity.confirmAction(
            activity.localize(
                "\u0646\u0634\u0631 \u0627\u0644\u062E\u0628\u0631",
                "Publish news",
                "Publier l\u2019actualit\u00e9"),
            data.optString("title"),
            new MainActionTask(activity, data, 14));
        break;
      case 12:
        // Hides a news item through the state op; kind 14 sends the same request with state
        // published.
        activity.sendRequest(
                "/api/news",
                MainActivity.jsonOf(
                    "op", "state", "id", data.optString("id"),
                    "state", "hidden"),
                new MainMenuRunnable(activity, 8));
        break;
      case 13:
        // The whole data object is sent as the settings values, not a single field from it.
        activity.sendRequest(
                "/api/admin", MainActivity.jsonOf("op", "settings", "values", data),
                new MainMenuRunnable(activity, 8));
        break;
      case 14:
        activity.sendRequest(
                "/api/news",
                MainActivity.jsonOf(
                    "op", "state", "id", data.optString("id"),
                    "state", "published"),
                new MainMenuRunnable(activity, 8));
        break;
      case 15:
        {
          // Group-settings dialog: name and description come from the data's title and body.
          LinearLayout layout = activity.newPaddedLayout();
          EditText name =
              activity.addTextField(
                  layout,
                  activity.localize(
                      "\u0627\u0633\u0645 \u0627\u0644\u0645\u062C\u0645\u0648\u0639\u0629",
                      "Group name",
                      "Nom du groupe"),
                  data.optString("title"),
                  false);
          EditText description =
              activity.addTextField(
                  layout,
                  activity.localize(
                      "\u0627\u0644\u0648\u0635\u0641", "Description", "Description"),
                  data.optString("body"),
                  true);
          // Category and approval are read from the metadata that parseMeta extracts from the
          // data, which is parsed once for each field.
          EditText category =
              activity.addTextField(
                  layout,
                  activity.localize(
                      "\u0627\u0644\u0641\u0626\u0629", "Category", "Cat\u00e9gorie"),
                  MainActivity.parseMeta(data).optString("category"),
                  false);
          CheckBox approval = new CheckBox(activity);
          approval.setText(
              activity.localize(
                  "\u0645\u0631\u0627\u062C\u0639\u0629 \u0637\u0644\u0628\u0627\u062A \u0627\u0644\u0627\u0646\u0636\u0645\u0627\u0645",
                  "Approve join requests",
                  "Approuver les demandes"));
          // optBoolean gives false when approval is absent, so the box starts unchecked.
          approval.setChecked(MainActivity.parseMeta(data).optBoolean("approval"));
          layout.addView(approval);
          // Built with AlertDialog directly, so Save and Cancel are dialog buttons;
          // SpaceSettingsSaver holds the controls, and a null Cancel listener just dismisses.
          AlertDialog dialog =
              new AlertDialog.Builder(activity)
                  .setTitle(activity.localize(
                      "\u0625\u0639\u062F\u0627\u062F\u0627\u062A \u0627\u0644\u0645\u062C\u0645\u0648\u0639\u0629",
                      "Group settings",
                      "Param\u00e8tres du groupe"))
                  .setView(activity.wrapInScrollView(layout))
                  .setPositiveButton(
                      activity.localize("\u062D\u0641\u0638", "Save", "Enregistrer"),
                      new SpaceSettingsSaver(
                          activity,
                          data,
                          name,
                          description,
                          category,
                          approval))
                  .setNegativeButton(
                      activity.localize("\u0625\u0644\u063A\u0627\u0621", "Cancel", "Annuler"), null)
                  .create();
          dialog.show();
          // Theming runs after show, once the dialog's window and decor view exist.
          activity.applyTheme(dialog.getWindow().getDecorView());
          break;
        }
      default:
        // Any kind outside 0 to 15 opens the edit-profile dialog for the data.
        activity.showEditProfileDialog(data);
    }
  }
}
