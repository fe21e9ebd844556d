/*
 * Runs whatever Runnable sits in the first slot of a shared array at the moment run is called and
 * does nothing if that slot is null; both kinds behave the same.
 */
package app.ui;

import com.draverio.app.MainActivity;

public final class RunnableChain implements Runnable {
    public final int kind;
    /**
     * Only element 0 is ever run; because the array is read on each call, the runnable can be put
     * in place after this object is built.
     */
    public final Runnable[] runnables;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Runnable[] chain = this.runnables;
                boolean toggleScrollOnTap = MainActivity.TOGGLE_SCROLL_ON_TAP;
                Runnable first = chain[0];
                if (first != null) {
                    first.run();
                    return;
                }
                return;
            }
            default: {
                Runnable first = this.runnables[0];
                if (first != null) {
                    first.run();
                    return;
                }
                return;
            }
        }
    }

    public RunnableChain(Runnable[] chain, int n) {
        this.kind = n;
        this.runnables = chain;
    }
}
