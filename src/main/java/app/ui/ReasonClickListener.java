/*
 * Validates a moderation reason typed in a dialog, adds it to the request body and sends the body
 * to the admin endpoint. The dialog and callback go to a TaskRunner that handles the reply.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import app.text.TextUtil;

import com.draverio.app.MainActivity;

import org.json.JSONObject;

public final class ReasonClickListener implements View.OnClickListener {
  public final MainActivity activity;
  public final EditText reasonInput;
  public final JSONObject body;
  public final AlertDialog dialog;
  public final Runnable onDone;

  public ReasonClickListener(
      MainActivity activity,
      EditText reasonInput,
      JSONObject body,
      AlertDialog dialog,
      Runnable onDone) {
    this.activity = activity;
    this.reasonInput = reasonInput;
    this.body = body;
    this.dialog = dialog;
    this.onDone = onDone;
  }

  @Override
  public final void onClick(View unusedView) {
    MainActivity activity = this.activity;
    EditText reasonInput = this.reasonInput;
    JSONObject body = this.body;
    AlertDialog dialog = this.dialog;
    Runnable onDone = this.onDone;
    String reason = TextUtil.getTrimmedText(reasonInput);
    // A reason shorter than 5 characters after trimming, such as "spam", sets an error on the
    // field and nothing is sent.
    if (reason.length() < 5) {
      reasonInput.setError(
          activity.localize("اكتب السبب بوضوح", "Explain the reason", "Précisez le motif"));
      return;
    }
    try {
      // The body object is changed in place, so a second click overwrites the reason key before
      // sending again.
      body.put("reason", reason);
    } catch (Exception ignored) {
    }
    activity.sendRequest("/api/admin", body, new TaskRunner(dialog, onDone, 2));
  }
}
