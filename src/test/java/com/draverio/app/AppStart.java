/*
 * Starts the app the way the launcher does, on Robolectric as its Android host: IntroActivity
 * opens, 950 ms later it starts MainActivity and finishes, and MainActivity is started with that
 * intent against the stand-in backend. The program prints the texts of the screen it reaches and
 * saves a picture of it (target/start-screen.png, or the file named by -Dstart.screen). It is
 * not a test: main runs it through JUnit with Robolectric's runner, which sets up the Android
 * host.
 */
package com.draverio.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs under Robolectric with native graphics so that root.draw below paints real pixels into the
 * bitmap. The qualifiers fix a 400 by 800 dp screen at xhdpi, where density is twice the baseline,
 * so the display metrics read below come to 800 by 1600 pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
public class AppStart {
    /**
     * Lets the class be launched as a plain program by running its one test through JUnitCore.
     * Each failure's stack trace goes to stderr, and the exit code is 0 on success and 1
     * otherwise, so a calling script can check the outcome.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The backend must be running before any activity is built, because MainActivity's
        // requests go to it.
        StandIns.start();
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        // idleFor advances the paused main looper's clock and runs every task that falls due
        // within those 950 ms. A shorter wait leaves getNextStartedActivity returning null, which
        // ends the run with the error below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(950));
        // getNextStartedActivity takes the intent off Robolectric's record of started activities,
        // so a second call would not return it again.
        Intent next = shadowOf(intro.get()).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("IntroActivity started nothing");
        }
        System.out.println("IntroActivity started " + next.getComponent().getClassName() + " and finished: " + intro.get().isFinishing());
        // MainActivity is built from the exact intent IntroActivity sent, so that intent's extras
        // reach it as they would on a device.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Settling comes before the tab, language or texts are read; otherwise results of
        // background requests still in flight would be missing from the output.
        settle(main);
        System.out.println("MainActivity tab: " + main.currentTab + ", language: " + main.languageCode);
        System.out.println("Texts on the screen:");
        View root = main.getWindow().getDecorView();
        printTexts(root);
        // Only a toast shown during this run is printed; without one, no line appears.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Last toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The parent is taken from the absolute path because a bare relative name such as
        // "out.png" has no parent, and getParentFile would return null.
        File file = new File(System.getProperty("start.screen", "target/start-screen.png"));
        file.getAbsoluteFile().getParentFile().mkdirs();
        int width = main.getResources().getDisplayMetrics().widthPixels;
        int height = main.getResources().getDisplayMetrics().heightPixels;
        // The decor view is measured with EXACTLY specs at the full display size and then laid out
        // from 0,0, so it has bounds for drawing whatever the window did. On the screen configured
        // above, that is 800 by 1600 pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        // PNG is lossless, so Bitmap.compress ignores the quality value of 100 for it.
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getPath() + " (" + width + "x" + height + ")");
    }

    // Lets the app's background requests finish and their results reach the screen (a minute at most).
    static void settle(MainActivity main) throws InterruptedException {
        // The cast requires the app's executor to be a ThreadPoolExecutor, which exposes the
        // active count and queue checked below.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) main.executor;
        // There are at most 2400 passes 25 ms apart, about 60 s. Each pass runs the main looper so
        // that results posted by finished tasks reach the views. The method returns once nothing
        // is running or queued, but never before the sixth pass (i > 4), which gives requests
        // started by earlier results time to be submitted. If the app never goes idle, the method
        // returns quietly after the last pass.
        for (int i = 0; i < 2400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (executor.getActiveCount() == 0 && executor.getQueue().isEmpty() && i > 4) {
                // One more idle runs whatever the last finished task posted to the main thread.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(25);
        }
    }

    /**
     * Walks the view tree depth-first in child order, and a view that is not VISIBLE hides its
     * whole subtree. An EditText prints its text in brackets, or its hint when the text is empty.
     * Any other TextView prints only non-empty text. Other views print their content description
     * in parentheses only when they have no children, so a container's description is not printed
     * alongside its children's.
     */
    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println("  [" + (field.getText().length() > 0 ? field.getText() : field.getHint()) + "]");
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        } else if (view.getContentDescription() != null && !(view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0)) {
            System.out.println("  (" + view.getContentDescription() + ")");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
