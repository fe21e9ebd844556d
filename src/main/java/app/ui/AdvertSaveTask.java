/*
 * Validates the advert form and, only if every check passes, sends a saveAdvert operation to
 * /api/admin through saveWithStatus. A TaskRunner built with the dialog receives the outcome.
 * Each failed check throws an IllegalArgumentException whose message, or a generic localized
 * prompt, is shown in status, and nothing is sent. A pending image upload blocks saving before any
 * check runs.
 */
package app.ui;

import android.app.AlertDialog;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * Holds references to the form's widgets and reads them only when run executes, so the saved
 * values are whatever the form shows at that moment.
 */
public final class AdvertSaveTask implements Runnable {
    public final AlertDialog dialog; public final TextView status; public final EditText titleInput, textInput, budgetInput, priorityInput, startInput, endInput, bodyInput, labelInput, advertiserInput;
    public final android.widget.CheckBox checkBox; public final String[] images, goals; public final JSONObject advert; public final android.widget.Spinner currencySpinner, goalSpinner; public final HubPanels api;
    /**
     * The title parameter is stored in titleInput and url in textInput. run reads the URL from
     * titleInput and the title from textInput, so callers must pass the arguments in exactly this
     * order.
     */
    public AdvertSaveTask(HubPanels api, TextView status, EditText title, EditText url, EditText budget, EditText priority, EditText starts, EditText ends, JSONObject advert, EditText text, EditText label, String[] images, EditText advertiser, android.widget.Spinner currency, String[] goals, android.widget.Spinner goalSpinner, android.widget.CheckBox active, AlertDialog dialog){this.api=api;this.status=status;this.titleInput=title;this.textInput=url;this.budgetInput=budget;this.priorityInput=priority;this.startInput=starts;this.endInput=ends;this.advert=advert;this.bodyInput=text;this.labelInput=label;this.images=images;this.advertiserInput=advertiser;this.currencySpinner=currency;this.goals=goals;this.goalSpinner=goalSpinner;this.checkBox=active;this.dialog=dialog;}

    @Override public void run() {
        // The URL text comes from titleInput, which holds the constructor's title argument.
        String url = titleInput.getText().toString().trim();
        // While host reports busy, only a wait message is shown and no validation or save happens.
        if (api.host.isBusy()) {
            status.setText(api.localize("انتظر اكتمال رفع الصورة", "Wait for the image upload to finish", "Attendez la fin du téléversement de l’image")); return;
        }
        try {
            Uri parsed = Uri.parse(url);
            if (textInput.getText().toString().trim().isEmpty()
                    || !("https".equals(parsed.getScheme()) || "http".equals(parsed.getScheme())) || parsed.getHost() == null
                    || parsed.getUserInfo() != null) throw new IllegalArgumentException(api.localize("أدخل عنوانًا ورابط ويب صالحًا", "Enter a title and a valid web URL", "Saisissez un titre et un lien web valide"));
            String budgetText = budgetInput.getText().toString();
            // Accepts 1 to 7 digits with an optional dot or comma followed by 1 or 2 decimals.
            // "12,5" passes; "12.345" and an empty field fail.
            if (!budgetText.matches("\\d{1,7}(?:[.,]\\d{1,2})?")) throw new IllegalArgumentException("Invalid planned budget");
            // movePointRight(2) converts to minor units: "12,5" becomes 12.5 and then 1250. The
            // regex allows at most two decimals, so the exact conversion has no fraction left.
            long minor = new BigDecimal(budgetText.replace(',', '.')).movePointRight(2).longValueExact();
            // Caps the budget at 100,000,000 minor units (1,000,000.00), below the 9,999,999.99
            // the regex alone would allow.
            if (minor > 100_000_000L) throw new IllegalArgumentException("Invalid planned budget");
            // Non-numeric priority text throws a NumberFormatException, and its message is what
            // status then shows.
            int importance = Integer.parseInt(priorityInput.getText().toString());
            if (importance < 0 || importance > 100) throw new IllegalArgumentException(api.localize("الأولوية من 0 إلى 100", "Priority must be 0–100", "La priorité doit être entre 0 et 100"));
            long starts = api.parseDisplayDate(startInput.getText().toString()), ends = api.parseDisplayDate(endInput.getText().toString());
            // The order check applies only when both parsed dates are above zero.
            if (ends > 0 && starts > 0 && ends <= starts) throw new IllegalArgumentException(api.localize("النهاية يجب أن تكون بعد البداية", "End must follow start", "La fin doit suivre le début"));
            // images[0] is the current image. goals is indexed by the spinner's selected position,
            // and the currency is the selected item's text.
            api.saveWithStatus("/api/admin", HubPanels.jsonOf("op", "saveAdvert", "id", advert.optString("id"),
                    "title", textInput.getText().toString().trim(), "body", bodyInput.getText().toString().trim(), "url", url, "label", labelInput.getText().toString().trim(),
                    "image", images[0], "advertiser", advertiserInput.getText().toString().trim(), "budgetMinor", minor, "currency", currencySpinner.getSelectedItem().toString(),
                    "goal", goals[goalSpinner.getSelectedItemPosition()], "starts", starts, "ends", ends, "priority", importance, "active", checkBox.isChecked()), status, new TaskRunner(api, dialog, 10));
        } catch (Exception e) {
            // Catches every exception thrown here, including any thrown synchronously by
            // saveWithStatus. A null message falls back to the generic prompt.
            status.setText(e.getMessage() == null ? api.localize("تحقق من الحقول", "Check the fields", "Vérifiez les champs") : e.getMessage());
        } }
}
