/*
 * Takes an upload result and, only while the dialog is still showing, stores its url in urls[0]
 * and updates the status text. Mode 0 words the status for a photo, and any other mode for a
 * cover. The one-element array is a slot shared with the code that created this consumer, which
 * reads the url back from it.
 */
package app.ui;

public final class UploadUrlConsumer implements java.util.function.Consumer {

	public final int mode;
	public final com.draverio.app.MainActivity activity;

	public final android.app.AlertDialog dialog;

	public final java.lang.String[] urls;

	public final android.widget.TextView view;

	public UploadUrlConsumer(com.draverio.app.MainActivity activity, android.app.AlertDialog dialog, java.lang.String[] urls, android.widget.TextView view, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.dialog = dialog;
		this.urls = urls;
		this.view = view;
	}

	@Override
	public final void accept(Object result) {
		switch (mode) {
			case 0:
				com.draverio.app.MainActivity activity = (com.draverio.app.MainActivity) this.activity;
				android.app.Dialog dialog = (android.app.Dialog) this.dialog;
				java.lang.String[] urls = (java.lang.String[]) this.urls;
				android.widget.TextView view = (android.widget.TextView) this.view;
				org.json.JSONObject result2 = (org.json.JSONObject) result;
				// If the dialog was closed before the result arrived, the result is dropped and
				// urls[0] keeps its earlier value. A result without a url sets urls[0] to "".
				if (dialog.isShowing()) {
					urls[0] = result2.optString("url");
					view.setText(activity.localize("الصورة جاهزة للحفظ", "Photo ready to save", "Photo prête à enregistrer"));
				}
				break;
			default:
				com.draverio.app.MainActivity activity2 = (com.draverio.app.MainActivity) this.activity;
				android.app.Dialog dialog2 = (android.app.Dialog) this.dialog;
				java.lang.String[] urls2 = (java.lang.String[]) this.urls;
				android.widget.TextView view2 = (android.widget.TextView) this.view;
				org.json.JSONObject result3 = (org.json.JSONObject) result;
				if (dialog2.isShowing()) {
					urls2[0] = result3.optString("url");
					view2.setText(activity2.localize("الغلاف جاهز للحفظ", "Cover ready to save", "Couverture prête à enregistrer"));
				}
				break;
		}
	}
}
