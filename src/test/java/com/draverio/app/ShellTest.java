/*
 * Drives the main activity under Robolectric through its shell: the timed hand-off from the intro
 * screen, tab and menu navigation, and the language and dark-mode choices. Views are found by tag
 * or, through hasText, by their exact text. A kept choice is checked by building a second
 * MainActivity later in the same test and reading what it starts with.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.LanguagePickListener;
import app.ui.MainActivityTask2;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
    }

    /**
     * Walks the tree depth first and answers true at the first TextView whose whole text equals
     * text; a label that only contains it, such as "Sign in now" for "Sign in", does not match.
     */
    static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static MainActivity start() {
        // There is no intent here, so there is no "language" extra and the activity starts in its
        // default language; setup brings it to resumed without waiting for background requests.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // The launcher's intro screen hands over to the main screen 950 ms after it resumes.
    @Test
    public void introOpensTheMainScreenAfter950Milliseconds() {
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        // At 900 ms nothing has started yet, and peek leaves the queue untouched; the next 50 ms
        // reach exactly 950 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(intro.get()).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent next = shadowOf(intro.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(intro.get().isFinishing());
        // Without a stored session the main screen is the sign-in form.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.getWindow().getDecorView().findViewWithTag("auth-submit"));
    }

    // A signed-in user moves between tabs with the bottom bar and the main menu.
    @Test
    public void bottomTabsAndTheMainMenuOpenTheirTabs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("language", "en")).setup().get();
        main.appState.send(StandIns.newEmail(), "secret-1", "Nadia", "", true, "en");
        main.loadUserSpace();
        // Signing in ends in the background, so await idles the main looper until currentUserId is
        // filled, for up to 2400 rounds of 25 ms.
        StandIns.await(() -> !main.currentUserId.isEmpty());
        View root = main.getWindow().getDecorView();
        assertEquals("feed", main.currentTab);
        assertNotNull(root.findViewWithTag("feed-composer"));

        root.findViewWithTag("tab-groups").performClick();
        assertEquals("groups", main.currentTab);
        assertTrue(hasText(main.contentLayout2, "Create group"));

        ((ViewGroup) root.findViewWithTag("top-menu")).getChildAt(0).performClick();
        // Tapping the first child of the top menu opened the main menu, which is found by its tag.
        assertNotNull(root.findViewWithTag("main-menu"));
        root.findViewWithTag("menu-settings").performClick();
        assertEquals("settings", main.currentTab);
        // Picking a menu item also closes the menu, so its tag is gone from the tree.
        assertNull(root.findViewWithTag("main-menu"));
        assertTrue(hasText(main.contentLayout2, "Request account deletion"));

        root.findViewWithTag("tab-profile").performClick();
        assertEquals("profile", main.currentTab);
        assertEquals(main.currentUserId, main.profileId);
        assertTrue(hasText(main.contentLayout2, "Nadia"));
    }

    // The language picker redraws the screen in the chosen language and keeps the choice.
    @Test
    public void theChosenLanguageRedrawsTheScreenAndIsKept() {
        MainActivity main = start();
        // With no language extra, the first screen is laid out right to left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.contentFrame2.getLayoutDirection());
        // The listener is built for the activity with the value 2 and called with no dialog; item
        // 1 redraws the sign-in form in English, left to right, and item 2 in French.
        new LanguagePickListener(main, 2).onClick(null, 1);
        assertTrue(hasText(main.contentLayout2, "Sign in"));
        assertEquals(View.LAYOUT_DIRECTION_LTR, main.contentFrame2.getLayoutDirection());
        new LanguagePickListener(main, 2).onClick(null, 2);
        assertEquals("fr", main.languageCode);
        assertTrue(hasText(main.contentLayout2, "Connexion"));
        assertFalse(hasText(main.contentLayout2, "Sign in"));

        MainActivity next = start();
        assertEquals("fr", next.languageCode);
        assertTrue(hasText(next.contentLayout2, "Connexion"));
    }

    // Dark mode recolours the rebuilt screen and is kept for the next start.
    @Test
    public void darkModeRecoloursTheScreenAndIsKept() {
        MainActivity main = start();
        int light = main.surfaceColor;
        // Running this task with the value 17 is what sets darkMode here, and the rebuilt frame
        // takes the new surface colour as a ColorDrawable background.
        new MainActivityTask2(main, 17).run();
        assertTrue(main.darkMode);
        assertNotEquals(light, main.surfaceColor);
        assertEquals(main.surfaceColor, ((ColorDrawable) main.contentFrame2.getBackground()).getColor());

        MainActivity next = start();
        assertTrue(next.darkMode);
        assertEquals(main.surfaceColor, ((ColorDrawable) next.contentFrame2.getBackground()).getColor());
    }
}
