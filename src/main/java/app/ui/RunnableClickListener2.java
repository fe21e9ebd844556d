/*
 * A click listener that runs the Runnable given at construction. Every kind, from 0 through 14 and
 * any other value, ends in the same action.run() call, so the kind does not change what a click
 * does. The runnable runs on the thread that delivers the click, and any exception it throws
 * leaves onClick.
 */
package app.ui;

import android.view.View;

import com.draverio.app.MainActivity;
import com.draverio.app.NativeCallActivity;
import com.draverio.app.NativeLiveActivity;

public final class RunnableClickListener2 implements View.OnClickListener {
    public final int kind;
    /**
     * Invoked once per click. It is never checked for null, so a null runnable throws on the first
     * click.
     */
    public final Runnable action;

    /**
     * The argument order is runnable first, then kind, which is the reverse of the sibling
     * listener and runnable classes here.
     */
    public RunnableClickListener2(Runnable runnable, int i) {
        this.kind = i;
        this.action = runnable;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.action.run();
                return;
            case 1:
                this.action.run();
                return;
            case 2:
                Runnable runnable = this.action;
                runnable.run();
                return;
            case 3:
                Runnable runnable2 = this.action;
                runnable2.run();
                return;
            case 4:
                Runnable runnable3 = this.action;
                runnable3.run();
                return;
            case 5:
                Runnable runnable4 = this.action;
                runnable4.run();
                return;
            case 6:
                Runnable runnable5 = this.action;
                runnable5.run();
                return;
            case 7:
                Runnable runnable6 = this.action;
                runnable6.run();
                return;
            case 8:
                Runnable runnable7 = this.action;
                runnable7.run();
                return;
            case 9:
                this.action.run();
                return;
            case 10:
                Runnable runnable8 = this.action;
                runnable8.run();
                return;
            case 11:
                this.action.run();
                return;
            case 12:
                this.action.run();
                return;
            case 13:
                this.action.run();
                return;
            case 14:
                Runnable runnable9 = this.action;
                int mode = NativeLiveActivity.MODE_NONE;
                runnable9.run();
                return;
            default:
                this.action.run();
                return;
        }
    }
}
