/*
 * Deferred MemoryGame update that can mark a pair of ids as matched, then clears revealed and
 * redraws the board.
 */
package app.ui;

import java.util.HashSet;

public final class DeferredSetRunnable implements Runnable {
    public final MemoryGame owner;
    public final boolean includeIds;
    public final int firstId;
    public final int secondId;

    @Override
    public final void run() {
        final MemoryGame mg0=this.owner;
        final HashSet<Integer> h=this.owner.matched;
        // If the host's current style differs from the game's recorded hostStyle, the run does
        // nothing at all; adding to the HashSet ignores an id already matched.
        if(owner.hostStyle==owner.host.generation){
            if(this.includeIds){
                h.add(this.firstId);
                h.add(this.secondId);
            }
            mg0.revealed.clear();
            mg0.updateBoard();
        }
    }

    public DeferredSetRunnable(MemoryGame owner, boolean includeIds, int firstId, int secondId) {
        this.owner=owner;
        this.includeIds=includeIds;
        this.firstId=firstId;
        this.secondId=secondId;
    }
}
