/*
 * Sends a story reply when the send action fires in the reply field. The trimmed text is posted as
 * a storyReply request carrying the story id. The follow-up task receives the thread id, the
 * dialog and the field. A reply goes out only while the activity's page index and current user id
 * still match the values captured when the listener was made.
 */
package app.ui;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import app.text.TextUtil;

import com.draverio.app.MainActivity;

public final class StoryReplyEditorListener implements TextView.OnEditorActionListener {
    public final MainActivity activity;
    public final EditText inputField;
    public final int ownerId;
    public final String threadId;
    public final String storyId;
    public final Dialog dialog;

    public StoryReplyEditorListener(MainActivity activity, EditText inputField, int ownerId, String threadId, String storyId, Dialog dialog) {
        this.activity = activity;
        this.inputField = inputField;
        this.ownerId = ownerId;
        this.threadId = threadId;
        this.storyId = storyId;
        this.dialog = dialog;
    }

    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        MainActivity self = activity;
        EditText et = inputField;
        int ownerId = this.ownerId;
        String threadId = this.threadId;
        String storyId = this.storyId;
        Dialog d = dialog;
        // Action id 4 is EditorInfo.IME_ACTION_SEND; any other action returns false so default
        // handling continues.
        if (actionId != 4) return false;
        String reply = TextUtil.getTrimmedText(et);
        // Empty text consumes the action without sending anything.
        if (reply.isEmpty()) return true;
        // If the page index or user id has changed, the action is consumed and the reply is
        // dropped.
        if (ownerId != self.sessionGeneration || !threadId.equals(self.currentUserId)) {
            return true;
        }
        self.sendRequest("/api/community", MainActivity.jsonOf("op", "storyReply", "id", storyId, "body", reply), new UiTask2(self, threadId, d, et, 7));
        return true;
    }
}
