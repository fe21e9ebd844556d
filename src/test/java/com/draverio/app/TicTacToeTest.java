/*
 * Plays one round of the hub's noughts and crosses against the computer. The player takes the
 * first enabled square, and the main looper is idled two seconds after each move for the
 * computer's reply. The round must end without the player winning.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

// A round of noughts and crosses against the computer, from the hub's games, to its end; the
// computer answers each move and never loses.
@RunWith(RobolectricTestRunner.class)
public class TicTacToeTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    @Test
    public void playsARoundAgainstTheComputer() throws Exception {
        MainActivity app = StandIns.launch();
        People.signUp(app, "Yassine");
        app.openTab("games");
        StandIns.tap(app, "XO");
        StandIns.await(() -> StandIns.find(app, "xo-0") != null);
        square(app, 0).performClick();
        assertEquals("X", square(app, 0).getText().toString());
        // Two seconds of looper time let the delayed reply land, so exactly one O is on the board.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, count(app, "O"));

        // One X and one O are down, so at most four more X moves fill the nine squares; the loop
        // stops early once an end message shows.
        for (int turn = 0; turn < 4 && !over(app); turn++) {
            for (int i = 0; i < 9; i++) {
                // An enabled square is taken as still free.
                if (square(app, i).isEnabled()) {
                    square(app, i).performClick();
                    break;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        assertTrue(over(app));
        assertFalse(ShellTest.hasText(app.contentLayout2, "You won!"));
    }

    private static Button square(MainActivity app, int index) {
        return (Button) StandIns.find(app, "xo-" + index);
    }

    private static int count(MainActivity app, String mark) {
        int n = 0;
        for (int i = 0; i < 9; i++) {
            if (mark.contentEquals(square(app, i).getText())) {
                n++;
            }
        }
        return n;
    }

    /**
     * Any of the three end messages counts as the round being over.
     */
    private static boolean over(MainActivity app) {
        return ShellTest.hasText(app.contentLayout2, "A draw!") || ShellTest.hasText(app.contentLayout2, "The computer won this round")
                || ShellTest.hasText(app.contentLayout2, "You won!");
    }
}
