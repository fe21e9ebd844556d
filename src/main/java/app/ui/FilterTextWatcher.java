/*
 * Reacts to typing in two modes; only onTextChanged does work. Kind 0 shows or hides views whose
 * matching text contains the typed query. Kind 1 saves a draft per key, throttles calls to
 * uploadMedia while composing in a thread, and refreshes the composer.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.draverio.app.MainActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public final class FilterTextWatcher implements TextWatcher {
  public final Serializable key;
  public final Object source;
  public final int kind;
  /**
   * views and texts are parallel lists, and texts must be at least as long as views.
   */
  public FilterTextWatcher(ArrayList<View> views, ArrayList<String> texts) {
    kind = 0;
    this.key = views;
    this.source = texts;
  }

  public FilterTextWatcher(MainActivity activity, final String key) {
    kind = 1;
    this.source = activity;
    this.key = key;
  }

  @Override
  public final void afterTextChanged(Editable s) {
    switch (kind) {
    case 0: {
      return;
    }
    case 1: {
      return;
    }
    }
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int index, int count, int changeCount) {
    switch (kind) {
    case 0: {
      return;
    }
    case 1: {
      return;
    }
    }
  }

  @Override
  public final void onTextChanged(CharSequence text, int start, int index, int count) {
    switch (kind) {
    case 0: {
      ArrayList views = (ArrayList<View>) this.key;
      // The query is trimmed and lowercased with Locale.ROOT, so a row matches only if its stored
      // text contains that form. Typing " Ali " searches for ali, and an empty query shows every
      // row.
      String query = text.toString().trim().toLowerCase(Locale.ROOT);
      for (int i = 0; i < views.size(); i++) {
        boolean isVisible = ((String)(((ArrayList<String>) this.source).get(i))).contains(query);
        ((View)views.get(i)).setVisibility(isVisible ? View.VISIBLE : View.GONE);
      }
      return;
    }
    default:
      MainActivity mainActivity = (MainActivity) this.source;
      // The draft is saved on every change, before the throttle check.
      mainActivity.draftCache.put((String) this.key, text.toString());
      long currentTime = System.currentTimeMillis();
      if (mainActivity.currentTab.equals("thread")) {
        EditText inputField = mainActivity.messageInput;
        if (inputField != null) {
          String userInput = inputField.getText().toString();
          // Fires at most once per 3000 ms and only for non-blank input. With the last call at
          // 10000, a change at 12000 is skipped and one at 13000 fires and becomes the new mark.
          if (!userInput.trim().isEmpty() && (currentTime - mainActivity.lastFetchTime >= 3000)) {
            mainActivity.lastFetchTime = currentTime;
            mainActivity.uploadMedia(new ResponseTask(4, mainActivity, mainActivity.peerId), new RequestHandler(0));
          }
        }
      }
      mainActivity.updateComposerState();
      return;
    }
  }
}
