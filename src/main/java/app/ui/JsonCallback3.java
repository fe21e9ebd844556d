/*
 * Callback that receives one JSONObject result through onResult2.
 */
package app.ui;

import org.json.JSONObject;

public interface JsonCallback3 { 
  public void onResult2(JSONObject json); 
}
