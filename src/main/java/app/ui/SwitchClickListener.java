package app.ui;

import org.json.JSONObject;

public final class SwitchClickListener implements android.view.View.OnClickListener {
 public final int kind;
 public final Object target;
 public SwitchClickListener(int kind, Object target) { this.kind = kind; this.target = target; }
 public final void onClick(android.view.View view) {
  switch (kind) {
   case 0: ((UiFactory) target).dispatchIfActive("back", new JSONObject()); break;
   case 1: ((Runnable) target).run(); break;
   case 2: CommentReactionsView row = (CommentReactionsView) target; String commentId = row.id;
    if (row.adapter.isInteractive()) {
     // add returns false if the id is already present, so each click adds or removes the comment
     // id and the row is refreshed either way.
     if (!row.adapter.updatingIds.add(commentId)) row.adapter.updatingIds.remove(commentId);
     row.refresh();
    } break;
   case 3: MapUtils.openMap((WeTalkHelper) target, "https://www.openstreetmap.org/copyright"); break;
   case 4: android.widget.CompoundButton toggle = (android.widget.CompoundButton) target; toggle.setChecked(!toggle.isChecked()); break;
   case 5: ((NotificationsPanel) target).loadPage(false, true); break;
   default: android.widget.CompoundButton permissionToggle = (android.widget.CompoundButton) target; permissionToggle.setChecked(!permissionToggle.isChecked()); break;
  }
 }
}
