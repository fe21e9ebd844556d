/*
 * Fills a dialog's list with one button per person from a JSON response, and forwards errors to a
 * credential-provider helper. Its four untyped fields are read as different types on each path.
 */
package app.ui;

import android.app.AlertDialog;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.LinearLayout;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import callbacks.CredentialCallback;

import com.draverio.app.MainActivity;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

import listeners.ErrorListener;

import org.json.JSONObject;

public final class PeopleListCallback implements JsonCallback3, ErrorListener {
  public final Object callback;
  public final Object container;
  public final Object dialog;
  public final Object owner;

  public PeopleListCallback(Object owner, Object container, Object dialog, Object callback) {
    this.owner = owner;
    this.container = container;
    this.dialog = dialog;
    this.callback = callback;
  }

  @Override
  public void onResult2(JSONObject result) {
    MainActivity activity = (MainActivity) this.owner;
    LinearLayout linearLayout = (LinearLayout) this.container;
    AlertDialog alertDialog = (AlertDialog) this.dialog;
    Consumer consumer = (Consumer) this.callback;
    // Old rows are removed first, so a repeated result replaces the list instead of appending to
    // it.
    linearLayout.removeAllViews();
    var people = MainActivity.optArray("people", result);
    for (int i = 0; i < people.length(); i++) {
      var obj = people.optJSONObject(i);
      // Entries that are not objects, and the current user, are skipped. Each button gets a
      // SwitchTask of kind 9 holding the dialog, the consumer and that person's JSON object.
      if (obj != null && !activity.currentUserId.equals(obj.optString("id"))) {
        String displayName = obj.optString("name");
        BitmapPostTask clk = new BitmapPostTask(alertDialog, consumer, obj, 9);
        View btn = activity.createButton(clk, displayName, false);
        linearLayout.addView(btn);
      }
    }
  }

  @Override
  public void onError(Exception err) {
    // On error the same fields are cast to CredentialProviderPlayServicesImpl, CancellationSignal,
    // Executor and CredentialCallback, so an instance reaching this path must hold those types or
    // the casts throw ClassCastException.
    CredentialProviderPlayServicesImpl.$r8$lambda$DXdUqnt3NaHNieUz1yrHmEmv_IE((CredentialProviderPlayServicesImpl) this.owner, (CancellationSignal) this.container, (Executor) this.dialog, (CredentialCallback) this.callback, err);
  }
}
