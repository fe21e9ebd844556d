/*
 * Handles a tapped item in a choice dialog. Kind decides whether owner and choices are a
 * MainActivity with a conversation key or an AudienceSelector with a list of ids.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.draverio.app.MainActivity;

import java.io.Serializable;
import java.util.ArrayList;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {
  public final Serializable choices;
  public final KeyEvent.Callback owner;
  public ChoiceClickListener(KeyEvent.Callback owner, Serializable choices, int kind) {
    this.kind = kind;
    this.owner = owner;
    this.choices = choices;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    switch (kind) {
    case 0: {
      MainActivity activity = (MainActivity) this.owner;
      String conversationKey = (String) this.choices;
      activity.getClass();
      // Item 0 means pin and every other item means archive; the flag is sent inverted, so each
      // tap toggles it.
      String actionLabel = (which == 0) ? "pin" : "archive";
      boolean flagValue = !activity.isChatFlagEnabled(conversationKey, actionLabel);
      activity.sendMessageAction(conversationKey, actionLabel, flagValue);
      return;
    }
    default:
      AudienceSelector selector = (AudienceSelector) this.owner;
      ArrayList<String> audienceListIds = (ArrayList) this.choices;
      selector.getClass();
      // which is used directly as an index, so the dialog items must be in the same order as this
      // list. Selecting one also enables the audience and refreshes the labels.
      String selectedId = (String) audienceListIds.get(which);
      selector.audienceListId = selectedId;
      selector.audienceEnabled = true;
      selector.refreshLabels();
      return;
    }
  }

  public final int kind;
}
