package app.ui;

import org.json.JSONObject;

public final class SwitchClickListener implements android.view.View.OnClickListener {
 public final int kind;
 public final Object target;
 public SwitchClickListener(int kind, Object target) { this.kind = kind; this.target = target; }
 public final void onClick(android.view.View view) {
  switch (kind) {
   case 0: ((EventChannel) target).sendEvent("back", new JSONObject()); break;
   case 1: ((PendingTask) target).run(); break;
   case 2: CommentRow row = (CommentRow) target; String commentId = row.id;
    if (row.adapter.isInteractive()) {
     // add returns false if the id is already present, so each click adds or removes the comment
     // id and the row is refreshed either way.
     if (!row.adapter.updatingIds.add(commentId)) row.adapter.updatingIds.remove(commentId);
     row.refresh();
    } break;
   case 3: UrlOpener.open((AppHelper) target, "https://www.openstreetmap.org/copyright"); break;
   case 4: ToggleSwitch toggle = (ToggleSwitch) target; toggle.setChecked(!toggle.isChecked()); break;
   case 5: ((MediaPlayerHolder) target).dismiss(false, true); break;
   default: ToggleSwitch permissionToggle = (ToggleSwitch) target; permissionToggle.setChecked(!permissionToggle.isChecked()); break;
  }
 }
}
