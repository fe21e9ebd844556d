/*
 * Routes clicks from the main screen's menus and preview to MainActivity, using a mode fixed when
 * the listener is created. Most modes open a tab or a dialog, and several call clearPreview first.
 * Modes 3, 6 and 8 set profileId to currentUserId before opening the profile tab. The default mode
 * takes down the content frame and restores the overlay's card look.
 */
package app.ui;

public final class MainMenuClickListener implements android.view.View.OnClickListener {

	public final int mode;
	public final com.draverio.app.MainActivity activity;

	public MainMenuClickListener(com.draverio.app.MainActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void onClick(android.view.View view) {
		switch (mode) {
			case 0:
				com.draverio.app.MainActivity activity = this.activity;
				activity.openTab("feed");
				break;
			case 1:
				com.draverio.app.MainActivity activity2 = this.activity;
				activity2.showSearchDialog();
				break;
			case 2:
				com.draverio.app.MainActivity activity3 = this.activity;
				// The picker lists three languages in a fixed order, and the chosen index goes to
				// LanguagePickListener in mode 2.
				new android.app.AlertDialog.Builder(activity3)
						.setItems(new String[] {"العربية", "English", "Français"}, new app.ui.LanguagePickListener(activity3, 2))
						.show();
				break;
			case 3:
				com.draverio.app.MainActivity activity4 = this.activity;
				activity4.profileId = activity4.currentUserId;
				activity4.openTab("profile");
				break;
			case 4:
				com.draverio.app.MainActivity activity5 = this.activity;
				activity5.dismissOverlays();
				break;
			case 5:
				com.draverio.app.MainActivity activity6 = this.activity;
				activity6.dismissMenu();
				break;
			case 6:
				com.draverio.app.MainActivity activity7 = this.activity;
				activity7.profileId = activity7.currentUserId;
				activity7.openTab("profile");
				break;
			case 7:
				com.draverio.app.MainActivity activity8 = this.activity;
				activity8.clearPreview();
				break;
			case 8:
				com.draverio.app.MainActivity activity9 = this.activity;
				activity9.clearPreview();
				activity9.profileId = activity9.currentUserId;
				activity9.openTab("profile");
				break;
			case 9:
				com.draverio.app.MainActivity activity10 = this.activity;
				activity10.clearPreview();
				activity10.openTab("groups");
				break;
			case 10:
				com.draverio.app.MainActivity activity11 = this.activity;
				activity11.clearPreview();
				// startActivity throws ActivityNotFoundException if no installed app handles
				// ACTION_VIEW for this address.
				activity11.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("https://downloads.example/download.html")));
				break;
			case 11:
				com.draverio.app.MainActivity activity12 = this.activity;
				activity12.refreshFeed();
				break;
			case 12:
				com.draverio.app.MainActivity activity13 = this.activity;
				activity13.showComposer("story", "all");
				break;
			default:
				com.draverio.app.MainActivity activity14 = this.activity;
				// contentFrame3 is removed and cleared first. The overlay then gets back its
				// rounded card background with radius 16 and outline clipping, currentRoom is
				// shown again and the overlay is resized.
				activity14.overlayFrame2.removeView(activity14.contentFrame3);
				activity14.contentFrame3 = null;
				activity14.overlayFrame2.setBackground(activity14.roundedBackground(activity14.cardColor, 16));
				activity14.overlayFrame2.setClipToOutline(true);
				activity14.currentRoom.setVisibility(android.view.View.VISIBLE);
				activity14.updateOverlaySize();
				break;
		}
	}
}
