/*
 * Click listener that runs the stored action only when AppUtils.isSameActivity accepts the owner
 * and the stored text. Both kind values take the same path, so kind does not change behavior.
 */
package app.ui;

import android.view.View;

import app.menu.AppUtils;

public final class ActionClickListener2 implements View.OnClickListener {
    public final int kind;
    public final WeTalkHelper owner;
    public final String text;
    public final Runnable action;

    public ActionClickListener2(WeTalkHelper holder, String t, Runnable action, int kind) {
        this.kind = kind;
        this.owner = holder;
        this.text = t;
        this.action = action;
    }

    @Override
    public void onClick(View b) {
        switch (kind) {
            case 0:
                if (AppUtils.isSameActivity(owner, text)) action.run();
                return;
            default:
                if (AppUtils.isSameActivity(owner, text)) action.run();
                return;
        }
    }
}
