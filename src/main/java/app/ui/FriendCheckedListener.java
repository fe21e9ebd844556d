/*
 * Keeps one friend's check box in an AudienceSelector picker in step with the picker's id set.
 * Checking adds the id, unless the set already holds the maximum: the box is then unchecked again
 * and the selector shows the limit. Unchecking removes the id. Each change to the set is followed
 * by afterChange.
 */
package app.ui;

import android.widget.CompoundButton;

import java.util.LinkedHashSet;

public final class FriendCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final AudienceSelector selector;
    public final LinkedHashSet<String> selected;
    public final int maximum;
    public final String id;
    public final CustomCheckBox checkBox;
    public final Runnable afterChange;

    public FriendCheckedListener(AudienceSelector selector, LinkedHashSet<String> selected, int maximum, String id, CustomCheckBox checkBox, Runnable afterChange) {
        this.selector = selector;
        this.selected = selected;
        this.maximum = maximum;
        this.id = id;
        this.checkBox = checkBox;
        this.afterChange = afterChange;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        if (checked) {
            if (!selected.contains(id) && selected.size() >= maximum) {
                // Unchecking calls this listener again with false; the id is not in the set, so
                // that call changes nothing.
                checkBox.setChecked(false);
                selector.showError(selector.localize("يمكنك اختيار " + maximum + " صديقًا كحد أقصى",
                        "You can choose up to " + maximum + " friends",
                        "Vous pouvez choisir jusqu’à " + maximum + " amis"));
                return;
            }
            selected.add(id);
        } else if (!selected.remove(id)) {
            return;
        }
        afterChange.run();
    }
}
