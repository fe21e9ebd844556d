/*
 * Runs one MainActivity job chosen by kind, using the single int value as a request value, scroll
 * offset, page index or feature type. The two request kinds (default and 0) fetch an endpoint and
 * post an ActivityUpdateTask to mainHandler with the response. The other kinds act on the
 * activity's views and fields directly.
 */
package app.ui;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.draverio.app.MainActivity;

import org.json.JSONObject;

public final class ActivityTask2
  implements Runnable
{
  public final int kind;
  public final MainActivity activity;
  public final int value;

  public ActivityTask2(MainActivity mainActivity, int value, int kind)
  {
    this.kind = kind;
    this.activity = mainActivity;
    this.value = value;
  }

  @Override
  public final void run()
  {
    JSONObject response = null;
    switch (this.kind)
    {
    // Any kind other than 0 to 6 fetches /api/community and passes it on as ActivityUpdateTask
    // kind 0.
    default:
    {
      MainActivity mainActivity = this.activity;
      int requestValue = this.value;
      try
      {
        response = mainActivity.apiClient.request("/api/community", null);
      }
      catch (Exception exception)
      {
        // A failed request is posted with a null response
      }
      mainActivity.mainHandler.post(new ActivityUpdateTask(requestValue, 0, mainActivity, response));
      return;
    }
    case 6:
    {
      MainActivity mainActivity = this.activity;
      int scrollY = this.value;
      mainActivity.mainScroll.scrollTo(0, scrollY);
      return;
    }
    case 5:
    {
      MainActivity mainActivity = this.activity;
      // Clears isActive only if pageIndex2 still equals the value captured when the task was made,
      // so a later page change leaves it set.
      if (this.value == mainActivity.pageIndex2)
        mainActivity.isActive = false;
      return;
    }
    case 4:
    {
      MainActivity mainActivity = this.activity;
      int mediaValue = this.value;
      // uploadMedia gets a PushRefreshHandler of kind 5 and a callback that carries the media
      // value.
      mainActivity.uploadMedia(new PushRefreshHandler(mainActivity, 5), new JsonResultCallback(mainActivity, mediaValue, 0));
      return;
    }
    case 3:
    {
      MainActivity mainActivity = this.activity;
      int featureType = this.value;
      LinearLayout layout = mainActivity.newPaddedLayout();
      EditText titleField = mainActivity.addTextField(layout, mainActivity.localize("العنوان", "Title", "Titre"), "", false);
      String arabic;
      String english;
      String french;
      // Feature type 0 gets the offer-and-need prompt, and every other type gets the generic
      // details prompt.
      if (featureType == 0) {
        arabic = "ما الذي تقدمه وما الذي تبحث عنه؟";
        english = "What can you offer and what do you need?";
        french = "Que proposez-vous et que recherchez-vous ?";
      }
      else
      {
        arabic = "تفاصيل المشاركة";
        english = "Contribution details";
        french = "Détails";
      }
      EditText detailsField = mainActivity.addTextField(layout, mainActivity.localize(arabic, english, french), "", true);
      // Titles are capped at 120 characters and details at 3000.
      titleField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(120) });
      detailsField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3000) });
      layout.addView(mainActivity.createTextView(mainActivity.localize("تُنشر المشاركة علنًا باسم حسابك.", "Published publicly under your account.", "Publication publique sous votre nom."), 12, mainActivity.mutedColor));
      final String userId = mainActivity.currentUserId;
      // The positive button has a null listener here. The show listener set next gets the feature
      // type, dialog, both fields and the user id captured above.
      final AlertDialog dialog = (new AlertDialog.Builder(mainActivity)).setTitle(mainActivity.featureTitle(featureType)).setView(mainActivity.wrapInScrollView(layout)).setNegativeButton(mainActivity.localize("إلغاء", "Cancel", "Annuler"), null).setPositiveButton(mainActivity.localize("نشر", "Publish", "Publier"), null).create();
      dialog.setOnShowListener(new DialogShowListener(featureType, dialog, titleField, detailsField, mainActivity, userId));
      dialog.show();
      // Theming runs after show, on the dialog window's decor view.
      mainActivity.applyTheme(dialog.getWindow().getDecorView());
      return;
    }
    case 2:
    {
      MainActivity mainActivity = this.activity;
      // Selects the item, clears the search text, then rebuilds the screen.
      mainActivity.selectedIndex2 = this.value;
      mainActivity.searchQuery2 = "";
      mainActivity.refreshScreen();
      return;
    }
    case 1:
    {
      MainActivity mainActivity = this.activity;
      int scrollY = this.value;
      mainActivity.mainScroll.scrollTo(0, scrollY);
      return;
    }
    case 0:
    {
      MainActivity mainActivity = this.activity;
      int requestValue = this.value;
      try
      {
        response = mainActivity.apiClient.request("/api/calls", null);
      }
      catch (Exception exception)
      {
        // A failed request is posted with a null response
      }
      // Sent as ActivityUpdateTask kind 1, apart from the community fetch's kind 0.
      mainActivity.mainHandler.post(new ActivityUpdateTask(requestValue, 1, mainActivity, response));
      return;
    }
    }
  }
}
