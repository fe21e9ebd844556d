/*
 * Drives the memory game through Robolectric after signing up and opening the games tab. The first
 * pass clicks the twelve cards named memory-0 to memory-11 two at a time. firstSeen records the
 * index where each symbol first showed, and pairs maps that index to the later index holding the
 * same symbol. The main looper is advanced two seconds after each two-card turn so delayed work
 * the game posts runs before the next turn. A second pass clicks each recorded pair whose first
 * card is still enabled, and the test passes once contentLayout2 holds a TextView starting with
 * the completion message.
 */
package com.draverio.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The memory game from the hub's games: cards turned two at a time, matched pairs stay face
// up, and finding all six ends the game.
@RunWith(RobolectricTestRunner.class)
public class MemoryGameTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    @Test
    public void findsAllSixPairs() throws Exception {
        MainActivity app = StandIns.launch();
        People.signUp(app, "Hiba");
        app.openTab("games");
        StandIns.tap(app, "Memory game");
        StandIns.await(() -> StandIns.find(app, "memory-0") != null);

        // A first pass turns the cards two by two and notes where each symbol lies.
        Map<String, Integer> firstSeen = new HashMap<>();
        Map<Integer, Integer> pairs = new HashMap<>();
        // i steps by two so each outer iteration is one turn of two cards: i = 4 turns cards 4 and
        // 5.
        for (int i = 0; i < 12; i += 2) {
            for (int j = i; j < i + 2; j++) {
                // Disabled cards are skipped rather than clicked, so they are not recorded in
                // firstSeen either.
                if (!card(app, j).isEnabled()) {
                    continue;
                }
                card(app, j).performClick();
                // The symbol is read from the button text after the click has turned the card.
                String symbol = card(app, j).getText().toString();
                // putIfAbsent keeps the first index and returns it when the symbol was already
                // seen: a symbol at 1 and again at 7 gives other = 1, so pairs maps 1 to 7.
                Integer other = firstSeen.putIfAbsent(symbol, j);
                if (other != null) {
                    pairs.put(other, j);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        // A pair whose first card is no longer enabled is left alone, so only pairs still in play
        // are clicked together.
        for (Map.Entry<Integer, Integer> pair : pairs.entrySet()) {
            if (card(app, pair.getKey()).isEnabled()) {
                card(app, pair.getKey()).performClick();
                card(app, pair.getValue()).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            }
        }
        assertTrue(textStartsWith(app, "Well done! All pairs found."));
    }

    /**
     * Looks up the card by the name "memory-" plus its index and casts it to Button.
     */
    private static Button card(MainActivity app, int index) {
        return (Button) StandIns.find(app, "memory-" + index);
    }

    /**
     * Searches contentLayout2 through People.find for any TextView whose text starts with prefix,
     * and answers whether one was found.
     */
    private static boolean textStartsWith(MainActivity app, String prefix) {
        return People.find(app.contentLayout2, v -> v instanceof android.widget.TextView
                && ((android.widget.TextView) v).getText().toString().startsWith(prefix)) != null;
    }
}
