/*
 * Supplies a media reference on demand. Kind 0 reads the activity's attachmentUrl at call time;
 * any other kind reads the media field of a JSON message.
 */
package app.ui;

import com.draverio.app.MainActivity;

import java.util.function.Supplier;

import org.json.JSONObject;

public final class FieldSupplier implements Supplier {
  public final int kind;
  public final Object source;
  public FieldSupplier(int kind, Object source) {
    this.kind = kind;
    this.source = source;
  }
  @Override
  public final Object get() {
    switch (kind) {
    case 0: {
      MainActivity mainActivity = (MainActivity) this.source;
      return mainActivity.attachmentUrl;
    }
    default: {
      JSONObject dm = (JSONObject) this.source;
      // optString returns a default instead of throwing when the field is absent.
      return dm.optString("media");
    }
    }
  }
}
