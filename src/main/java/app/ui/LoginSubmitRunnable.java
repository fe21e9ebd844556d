/*
 * Validates a sign-in or registration form when run and, if every check passes, starts the
 * submission on the activity's executor. The activity's compactMode flag blocks double submission:
 * it is checked first and set just before the background task is queued, and this class never
 * clears it. Each failed check writes a localized message to the status view and returns without
 * submitting.
 */
package app.ui;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.draverio.app.MainActivity;

import app.state.AppState;
import app.text.TextUtil;

public final class LoginSubmitRunnable implements Runnable {
    public final MainActivity activity;
    public final CheckBox agreeBox;
    public final EditText confirmField;
    public final EditText emailField;
    public final EditText nameField;
    public final EditText passwordField;
    /**
     * When true, the name must be non-blank and the confirmation must match the password. When
     * false, neither field is checked, but the name is still read and passed on.
     */
    public final boolean requireName;
    public final TextView statusView;
    public final EditText termsField;

    public LoginSubmitRunnable(
            MainActivity activity,
            CheckBox agreeBox,
            TextView statusView,
            EditText emailField,
            EditText passwordField,
            boolean requireName,
            EditText nameField,
            EditText confirmField,
            EditText termsField) {
        this.activity = activity;
        this.agreeBox = agreeBox;
        this.statusView = statusView;
        this.emailField = emailField;
        this.passwordField = passwordField;
        this.requireName = requireName;
        this.nameField = nameField;
        this.confirmField = confirmField;
        this.termsField = termsField;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        if (mainActivity.compactMode) {
            return;
        }
        // The agreement box is checked first, so an unchecked box shows the age and terms message
        // even when other fields are also invalid.
        if (this.agreeBox.isChecked()) {
            String string = TextUtil.getTrimmedText(this.emailField);
            String obj = this.passwordField.getText().toString();
            // The email is trimmed, but the password is used exactly as typed and needs at least 6
            // characters: "abc12" fails and "abc123" passes.
            if (AppState.isValidEmail(string) && obj.length() >= 6) {
                boolean z = this.requireName;
                EditText editText = this.nameField;
                // Shows the same message as a bad email or a short password.
                if (z
                        && (editText.getText().toString().trim().isEmpty()
                                || !obj.equals(this.confirmField.getText().toString()))) {
                    TextView textView = this.statusView;
                    textView.setText(mainActivity.localize("\u062a\u062d\u0642\u0642 \u0645\u0646 \u0627\u0644\u0628\u0631\u064a\u062f \u0648\u0643\u0644\u0645\u0629 \u0627\u0644\u0645\u0631\u0648\u0631 \u0648\u0627\u0644\u0627\u0633\u0645 \u0648\u062a\u0623\u0643\u064a\u062f \u0643\u0644\u0645\u0629 \u0627\u0644\u0645\u0631\u0648\u0631.", "Check your email, password, name and password confirmation.", "V\u00e9rifiez l\u2019e-mail, le mot de passe, le nom et la confirmation."));
                    return;
                }
                String trimmedText = TextUtil.getTrimmedText(editText);
                String trimmedText2 = TextUtil.getTrimmedText(this.termsField);
                // Set before queuing, so a second run during the request returns at the top.
                mainActivity.compactMode = true;
                TextView textView2 = this.statusView;
                textView2.setText(mainActivity.localize("\u062c\u0627\u0631\u064d \u062a\u0623\u0643\u064a\u062f \u0627\u0644\u062d\u0633\u0627\u0628\u2026", "Signing in\u2026", "Connexion en cours\u2026"));
                // The task receives the trimmed email, the untrimmed password, the trimmed name
                // and terms-field text, requireName and the status view.
                mainActivity.executor.execute(new SendMessageTask(mainActivity, string, obj, trimmedText, trimmedText2, z, textView2));
                return;
            }
            TextView textView3 = this.statusView;
            textView3.setText(mainActivity.localize("\u062a\u062d\u0642\u0642 \u0645\u0646 \u0627\u0644\u0628\u0631\u064a\u062f \u0648\u0643\u0644\u0645\u0629 \u0627\u0644\u0645\u0631\u0648\u0631 \u0648\u0627\u0644\u0627\u0633\u0645 \u0648\u062a\u0623\u0643\u064a\u062f \u0643\u0644\u0645\u0629 \u0627\u0644\u0645\u0631\u0648\u0631.", "Check your email, password, name and password confirmation.", "V\u00e9rifiez l\u2019e-mail, le mot de passe, le nom et la confirmation."));
            return;
        }
        TextView textView4 = this.statusView;
        textView4.setText(mainActivity.localize("\u064a\u0631\u062c\u0649 \u062a\u0623\u0643\u064a\u062f \u0627\u0644\u0639\u0645\u0631 \u0648\u0627\u0644\u0645\u0648\u0627\u0641\u0642\u0629 \u0639\u0644\u0649 \u0627\u0644\u0634\u0631\u0648\u0637 \u0648\u0627\u0644\u062e\u0635\u0648\u0635\u064a\u0629", "Confirm your age and accept the terms and privacy policy", "Confirmez votre \u00e2ge et acceptez les conditions et la confidentialit\u00e9"));
    }
}
