/*
 * Runs one of many MainActivity actions for a JSON row, using a mode fixed when the task is built.
 * Navigation modes store an id from the row in spaceId, postId, peerId or profileId before calling
 * openTab, so the target is set before the tab opens. Other modes open dialogs or confirmation
 * prompts, or send API requests whose replies go to MainActivityTask2 in mode 29. optString
 * returns "" for a missing key, so a row without the expected field yields an empty id instead of
 * an error.
 */
package app.ui;

public final class SocketEventTask implements Runnable {

	public final int mode;
	public final com.draverio.app.MainActivity activity;

	public final org.json.JSONObject payload;

	public SocketEventTask(com.draverio.app.MainActivity activity, org.json.JSONObject payload, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.payload = payload;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0:
				com.draverio.app.MainActivity activity = (com.draverio.app.MainActivity) this.activity;
				org.json.JSONObject row = (org.json.JSONObject) this.payload;
				// Only kind "group" goes to the space tab, and any other kind, including a missing
				// one, goes to the post tab. For example, {"kind":"group","id":"7"} sets spaceId
				// to "7" and opens "space".
				boolean space = row.optString("kind").equals("group");
				String targetId = row.optString("id");
				if (space) {
					activity.spaceId = targetId;
					activity.openTab("space");
				} else {
					activity.postId = targetId;
					activity.openTab("post");
				}
				break;
			case 1:
				com.draverio.app.MainActivity activity2 = (com.draverio.app.MainActivity) this.activity;
				org.json.JSONObject row2 = (org.json.JSONObject) this.payload;
				// The thread partner is the row's owner. Mode 5 does the same.
				activity2.peerId = row2.optString("owner");
				activity2.openTab("thread");
				break;
			case 2:
				com.draverio.app.MainActivity activity3 = (com.draverio.app.MainActivity) this.activity;
				org.json.JSONObject row3 = (org.json.JSONObject) this.payload;
				activity3.toggleComments(row3);
				break;
			case 3:
				com.draverio.app.MainActivity activity4 = (com.draverio.app.MainActivity) this.activity;
				org.json.JSONObject row4 = (org.json.JSONObject) this.payload;
				activity4.showPostOptions(row4);
				break;
			case 4:
				com.draverio.app.MainActivity activity5 = (com.draverio.app.MainActivity) this.activity;
				org.json.JSONObject row5 = (org.json.JSONObject) this.payload;
				activity5.startLiveCall(row5.optString("id"));
				break;
			case 5:
				com.draverio.app.MainActivity activity6 = (com.draverio.app.MainActivity) this.activity;
				org.json.JSONObject row6 = (org.json.JSONObject) this.payload;
				activity6.peerId = row6.optString("owner");
				activity6.openTab("thread");
				break;
			case 6:
				com.draverio.app.MainActivity activity7 = (com.draverio.app.MainActivity) this.activity;
				org.json.JSONObject row7 = (org.json.JSONObject) this.payload;
				activity7.handleAction("friend-toggle", row7);
				break;
			case 7:
				com.draverio.app.MainActivity activity8 = (com.draverio.app.MainActivity) this.activity;
				// Sends a friend op with action remove for the row's id through performAction.
				activity8.performAction(com.draverio.app.MainActivity.jsonOf(new Object[] {"op", "friend", "id", ((org.json.JSONObject) this.payload).optString("id"), "action", "remove"}), new app.ui.MainActivityTask2(activity8, 29));
				break;
			case 8:
				com.draverio.app.MainActivity activity9 = (com.draverio.app.MainActivity) this.activity;
				org.json.JSONObject row9 = (org.json.JSONObject) this.payload;
				activity9.beginReply(row9);
				break;
			case 9:
				com.draverio.app.MainActivity activity10 = (com.draverio.app.MainActivity) this.activity;
				org.json.JSONObject row10 = (org.json.JSONObject) this.payload;
				activity10.showReactionPicker(row10);
				break;
			case 10:
				com.draverio.app.MainActivity activity11 = (com.draverio.app.MainActivity) this.activity;
				org.json.JSONObject row11 = (org.json.JSONObject) this.payload;
				activity11.showMessageOptions(row11);
				break;
			case 11:
				com.draverio.app.MainActivity activity12 = (com.draverio.app.MainActivity) this.activity;
				org.json.JSONObject row12 = (org.json.JSONObject) this.payload;
				activity12.showPostEditor("", row12);
				break;
			case 12:
				com.draverio.app.MainActivity activity13 = (com.draverio.app.MainActivity) this.activity;
				// Asks for a feed_snooze preference on the row's owner, not on the row's own id.
				activity13.performAction(com.draverio.app.MainActivity.jsonOf(new Object[] {"op", "feedPreference", "kind", "feed_snooze", "id", ((org.json.JSONObject) this.payload).optString("owner")}), new app.ui.MainActivityTask2(activity13, 29));
				break;
			case 13:
				com.draverio.app.MainActivity activity14 = (com.draverio.app.MainActivity) this.activity;
				org.json.JSONObject row14 = (org.json.JSONObject) this.payload;
				// The row is cached as a profile before its id becomes profileId and the profile
				// tab opens.
				activity14.cacheProfile(row14);
				activity14.profileId = row14.optString("id");
				activity14.openTab("profile");
				break;
			case 14:
				com.draverio.app.MainActivity activity15 = (com.draverio.app.MainActivity) this.activity;
				// Accepting an invite, like declining it in mode 15, goes through sendRequest to
				// /api/pages and uses the row's page_id, not its id.
				activity15.sendRequest("/api/pages", com.draverio.app.MainActivity.jsonOf(new Object[] {"op", "acceptInvite", "id", ((org.json.JSONObject) this.payload).optString("page_id")}), new app.ui.MainActivityTask2(activity15, 29));
				break;
			case 15:
				com.draverio.app.MainActivity activity16 = (com.draverio.app.MainActivity) this.activity;
				activity16.sendRequest("/api/pages", com.draverio.app.MainActivity.jsonOf(new Object[] {"op", "declineInvite", "id", ((org.json.JSONObject) this.payload).optString("page_id")}), new app.ui.MainActivityTask2(activity16, 29));
				break;
			case 16:
				com.draverio.app.MainActivity activity17 = (com.draverio.app.MainActivity) this.activity;
				org.json.JSONObject row17 = (org.json.JSONObject) this.payload;
				// When the row's owner is the current user, this opens the messages list instead
				// of a thread with oneself. Otherwise the owner becomes peerId. currentUserId must
				// not be null here, or equals throws.
				if (activity17.currentUserId.equals(row17.optString("owner"))) {
					activity17.openTab("messages");
				} else {
					activity17.peerId = row17.optString("owner");
					activity17.openTab("thread");
				}
				break;
			case 17:
				com.draverio.app.MainActivity activity18 = (com.draverio.app.MainActivity) this.activity;
				org.json.JSONObject row18 = (org.json.JSONObject) this.payload;
				activity18.showCollectionDialog(row18);
				break;
			case 18:
				com.draverio.app.MainActivity activity19 = (com.draverio.app.MainActivity) this.activity;
				org.json.JSONObject row19 = (org.json.JSONObject) this.payload;
				// The confirmation shows the row's value as its message and passes
				// MainActivityAction in mode 1.
				activity19.confirmAction(activity19.localize("إزالة المجموعة", "Remove collection", "Retirer la collection"), row19.optString("value"), new app.ui.MainActivityAction(activity19, 1));
				break;
			case 19:
				com.draverio.app.MainActivity activity20 = (com.draverio.app.MainActivity) this.activity;
				org.json.JSONObject row20 = (org.json.JSONObject) this.payload;
				activity20.spaceId = row20.optString("id");
				// The row is upserted after spaceId is set and before the space tab opens.
				activity20.upsertEntity(row20);
				activity20.openTab("space");
				break;
			case 20:
				com.draverio.app.MainActivity activity21 = (com.draverio.app.MainActivity) this.activity;
				org.json.JSONObject row21 = (org.json.JSONObject) this.payload;
				activity21.showAdvertEditor(row21);
				break;
			case 21:
				com.draverio.app.MainActivity activity22 = (com.draverio.app.MainActivity) this.activity;
				org.json.JSONObject row22 = (org.json.JSONObject) this.payload;
				activity22.beginReply(row22);
				break;
			case 22:
				com.draverio.app.MainActivity activity23 = (com.draverio.app.MainActivity) this.activity;
				org.json.JSONObject row23 = (org.json.JSONObject) this.payload;
				// The body is copied only if the clipboard service exists, but the toast is shown
				// in either case.
				android.content.ClipboardManager manager = (android.content.ClipboardManager) activity23.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
				if (manager != null) {
					manager.setPrimaryClip(android.content.ClipData.newPlainText("ChatApp", row23.optString("body")));
				}
				activity23.showToast(activity23.localize("نُسخ النص", "Text copied", "Texte copié"));
				break;
			case 23:
				com.draverio.app.MainActivity activity24 = (com.draverio.app.MainActivity) this.activity;
				org.json.JSONObject row24 = (org.json.JSONObject) this.payload;
				activity24.showReactionPicker(row24);
				break;
			case 24:
				com.draverio.app.MainActivity activity25 = (com.draverio.app.MainActivity) this.activity;
				org.json.JSONObject row25 = (org.json.JSONObject) this.payload;
				// Editing is offered only for a message in the current thread, sent by the current
				// user and not marked deleted 1. For any other message nothing happens.
				if (activity25.isMessageInThread(row25) && activity25.currentUserId.equals(row25.optString("sender")) && row25.optInt("deleted") != 1) {
					android.widget.EditText editor = activity25.createInputField(activity25.localize("تعديل الرسالة", "Edit message", "Modifier le message"), true);
					editor.setText(row25.optString("body"));
					// The edited text is capped at 3000 characters.
					editor.setFilters(new android.text.InputFilter[] {new android.text.InputFilter.LengthFilter(3000)});
					editor.setTag("message-edit-input");
					android.app.AlertDialog editDialog = new android.app.AlertDialog.Builder(activity25)
							.setTitle(activity25.localize("تعديل الرسالة", "Edit message", "Modifier le message"))
							.setView(editor)
							.setPositiveButton(activity25.localize("حفظ", "Save", "Enregistrer"), null)
							.setNegativeButton(activity25.localize("إلغاء", "Cancel", "Annuler"), null)
							.create();
					// The Save button is given a null listener and replaced after show(), because
					// getButton returns null until the dialog is shown. With the replaced
					// listener, a tap runs DialogClickListener and the dialog does not close
					// by itself.
					editDialog.show();
					editDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(new app.ui.DialogClickListener(activity25, editor, row25, editDialog, 0));
				}
				break;
			case 25:
				com.draverio.app.MainActivity activity26 = (com.draverio.app.MainActivity) this.activity;
				org.json.JSONObject row26 = (org.json.JSONObject) this.payload;
				// Unsend for everyone uses MainActionTask mode 1. Mode 26 uses mode 3 to
				// remove the message only for this user, and mode 27 uses mode 0 to revoke an
				// announcement, with the row's title as the message.
				activity26.confirmAction(
						activity26.localize("إلغاء إرسال هذه الرسالة للجميع؟", "Unsend this message for everyone?", "Annuler l’envoi de ce message pour tout le monde ?"),
						activity26.localize("سيبقى إشعار إلغاء الإرسال في المحادثة.", "An unsent-message notice will remain.", "Un avis restera dans la discussion."),
						new app.ui.MainActionTask(activity26, row26, 1));
				break;
			case 26:
				com.draverio.app.MainActivity activity27 = (com.draverio.app.MainActivity) this.activity;
				org.json.JSONObject row27 = (org.json.JSONObject) this.payload;
				activity27.confirmAction(
						activity27.localize("إزالة هذه الرسالة من محادثتك فقط؟", "Remove this message only for you?", "Retirer ce message uniquement pour vous ?"),
						activity27.localize("ستبقى الرسالة لدى الطرف الآخر.", "The other person will still see it.", "Elle restera visible pour l’autre personne."),
						new app.ui.MainActionTask(activity27, row27, 3));
				break;
			case 27:
				com.draverio.app.MainActivity activity28 = (com.draverio.app.MainActivity) this.activity;
				org.json.JSONObject row28 = (org.json.JSONObject) this.payload;
				activity28.confirmAction(activity28.localize("سحب الإشعار", "Revoke announcement", "Retirer la notification"), row28.optString("title"), new app.ui.MainActionTask(activity28, row28, 0));
				break;
			case 28:
				com.draverio.app.MainActivity activity29 = (com.draverio.app.MainActivity) this.activity;
				org.json.JSONObject row29 = (org.json.JSONObject) this.payload;
				// This mode and the default both store the row id as spaceId, but this one opens
				// "space" and the default opens "pageManage".
				activity29.spaceId = row29.optString("id");
				activity29.openTab("space");
				break;
			default:
				com.draverio.app.MainActivity activity30 = (com.draverio.app.MainActivity) this.activity;
				org.json.JSONObject row30 = (org.json.JSONObject) this.payload;
				activity30.spaceId = row30.optString("id");
				activity30.openTab("pageManage");
				break;
		}
	}
}
