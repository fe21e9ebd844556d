/*
 * Click handler for a message preview list; modes 0 and 1 fire its actions only while its panel is
 * active, and any other mode reloads threads.
 */
package app.ui;

public final class ActionButtonListener implements android.view.View.OnClickListener {
 public final int mode;
 public final MessagePreviewList item;
 public ActionButtonListener(MessagePreviewList item, int mode) { this.mode = mode; this.item = item; }

 public final void onClick(android.view.View view) {
  switch (mode) {
   // reset runs before primaryAction, and mode 1 then runs followUpAction as well.
   case 0: if (item.isPanelActive()) { item.reset(); item.dataSourceB.run(); } break;
   case 1: if (item.isPanelActive()) { item.reset(); item.dataSourceB.run(); item.dataSourceC.run(); } break;
   default: item.loadThreads(); break;
  }
 }
}
