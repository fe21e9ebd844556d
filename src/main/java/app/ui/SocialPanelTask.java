/*
 * Runnable for HubPanels actions chosen by mode: opening the advert or list editors, clearing the
 * list editor, reloading a named section, and exporting campaign analytics. The export builds the
 * CSV text in memory and keeps it in the panel's selectedGame field. It then asks the system
 * document picker for a destination. Unlisted modes reload socialExtras.
 */
package app.ui;

import android.content.Intent;

import com.draverio.app.MainActivity;

import java.math.BigDecimal;

import org.json.JSONObject;

public final class SocialPanelTask implements Runnable {

	public final int mode;
	final public HubPanels owner;

	public SocialPanelTask(HubPanels owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void run() {
		switch (mode) {
		case 0:
			owner.showAdvertEditor(new JSONObject());
			break;
		case 2:
			owner.showListEditor(new JSONObject());
			break;
		case 1:
			// Mode 1 opens the list editor pre-filled with close set to true and a localized name,
			// while mode 2 starts from an empty object.
			owner.showListEditor(HubPanels.jsonOf(new Object[] { "close", Boolean.TRUE, "name",
					owner.localize("الأصدقاء المقربون", "Close friends", "Amis proches") }));
			break;
		case 3:
			owner.listEditor.removeAllViews();
			break;
		case 9:
			var owner9 = owner;
			owner9.loadSection(owner9.container, "advertAnalytics");
			break;
		case 4:
			var owner4 = owner;
			owner4.host.showMessage(owner4.localize("حُفظت التغييرات", "Changes saved",
					"Modifications enregistrées"));
			owner4.loadSection(owner4.container, "socialExtras");
			break;
		case 6:
			var owner6 = owner;
			owner6.loadSection(owner6.container, "socialExtras");
			break;
		case 5:
			var owner5 = owner;
			owner5.loadSection(owner5.container, "games");
			break;
		case 7:
			var owner7 = owner;
			owner7.loadSection(owner7.container, "advertAnalytics");
			break;
		case 8:
			// Export campaign analytics as CSV through the document picker.
			var owner8 = owner;
			// campaigns is read from the panel's pendingData; when it has no entries, the file
			// holds only the header row.
			var csv = HubPanels.arrayOrEmpty("campaigns", owner8.pendingData);
			var host = owner8.host;
			// The text starts with U+FEFF, the byte order mark, which helps spreadsheet programs
			// detect the Unicode encoding of the Arabic and French headers.
			var builder = new StringBuilder("\uFEFF");
			HubPanels.writeCsvRow(builder, new String[] { owner8.localize("العنوان", "Title", "Titre"),
					owner8.localize("عروض فريدة", "Unique impressions", "Impressions uniques"),
					owner8.localize("نقرات فريدة", "Unique clicks", "Clics uniques"), "CTR",
					owner8.localize("العملة", "Currency", "Devise"),
					owner8.localize("ميزانية مخططة", "Planned budget", "Budget prévu") });
			for (var index = 0; index < csv.length(); index++) {
				var campaign = csv.optJSONObject(index);
				// Entries that are not objects are skipped rather than written as blank rows.
				if (campaign == null)
					continue;
				// budget_minor is an integer in minor units, and BigDecimal with scale 2 converts
				// it without floating-point rounding. For example, 12345 becomes "123.45", and a
				// missing value gives "0.00".
				HubPanels.writeCsvRow(builder, new String[] { campaign.optString("title"),
						campaign.optString("impressions", "0"), campaign.optString("clicks", "0"),
						campaign.optString("ctr", "0"), campaign.optString("currency"),
						BigDecimal.valueOf(campaign.optLong("budget_minor"), 2).toPlainString() });
			}
			// The text is kept on the panel so it is still available when the picker's result for
			// request code 4821 returns to the activity.
			owner8.selectedGame = builder.toString();
			try {
				var intent = new Intent(Intent.ACTION_CREATE_DOCUMENT)
						.addCategory(Intent.CATEGORY_OPENABLE).setType("text/csv")
						.putExtra(Intent.EXTRA_TITLE, "example-campaigns.csv");
				((MainActivity) host.target).startActivityForResult(intent, 4821);
			} catch (Exception unused) {
				// If the picker cannot be started, the pending text is cleared so no stale CSV
				// remains, and the user is told the save could not open.
				owner8.selectedGame = "";
				host.showMessage(owner8.localize("تعذر فتح حفظ الملف", "Could not open file save",
						"Impossible d’ouvrir l’enregistrement"));
			}
			break;
		default:
			var owner0 = owner;
			owner0.loadSection(owner0.container, "socialExtras");
			break;
		}
	}
}
