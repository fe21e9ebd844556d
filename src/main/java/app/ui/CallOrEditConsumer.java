/*
 * Handles three different async results by mode. first and second hold different types in each
 * mode, so the casts only work if the mode matches what the creator passed. Mode 0 opens the call
 * screen with the other party, and mode 1 stores an uploaded id and shows the file name. Any other
 * mode opens the page role dialog for the returned page.
 */
package app.ui;

public final class CallOrEditConsumer implements java.util.function.Consumer {

	public final int mode;
	public final java.lang.Object first;

	public final java.lang.Object second;

	public CallOrEditConsumer(Object first, Object second, int mode) {
		this.mode = mode;
		this.first = first;
		this.second = second;
	}

	@Override
	public final void accept(Object result) {
		switch (mode) {
			case 0:
				com.draverio.app.MainActivity activity = (com.draverio.app.MainActivity) this.first;
				Runnable callback = (Runnable) this.second;
				org.json.JSONObject call = (org.json.JSONObject) result;
				// The other party is the callee when the current user is the caller, and the
				// caller otherwise. For example, caller "a", callee "b" and current user "a" give
				// "b". An empty result skips both the callback and the call screen.
				String other = call.optString(call.optString("caller").equals(activity.currentUserId) ? "callee" : "caller");
				if (!other.isEmpty()) {
					// The callback runs before NativeCallActivity starts with the peer and mode
					// extras.
					callback.run();
					activity.startActivity(new android.content.Intent(activity, com.draverio.app.NativeCallActivity.class)
							.putExtra("peer", other)
							.putExtra("mode", call.optString("mode")));
				}
				break;
			case 1:
				java.lang.String[] nextUrl = (java.lang.String[]) this.first;
				android.widget.TextView view = (android.widget.TextView) this.second;
				org.json.JSONObject uploaded = (org.json.JSONObject) result;
				// The uploaded id, not a URL, goes into nextUrl[0], and the text view shows the
				// upload's name.
				nextUrl[0] = uploaded.optString("id");
				view.setText(uploaded.optString("name"));
				break;
			default:
				com.draverio.app.MainActivity activity2 = (com.draverio.app.MainActivity) this.first;
				java.lang.String next = (java.lang.String) this.second;
				org.json.JSONObject page = (org.json.JSONObject) result;
				activity2.showPageRoleDialog(next, page.optString("id"), true);
				break;
		}
	}
}
