/*
 * Shows the intro view and runs a delayed action 950 ms after each resume.
 */
package com.draverio.app;

import app.ui.ActionRunnable3;
import app.ui.IntroView;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public final class IntroActivity extends Activity {
    public static final int ZERO_VALUE = 0;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public final ActionRunnable3 showIntroTask = new ActionRunnable3(ZERO_VALUE, this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(-657677);
        getWindow().setNavigationBarColor(-657677);
        setContentView(new IntroView(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The wait restarts at 950 ms on every resume.
        uiHandler.postDelayed(showIntroTask, 950L);
    }

    @Override
    public void onPause() {
        // A pause before the delay elapses cancels the pending action, so it cannot fire while the
        // activity is paused.
        uiHandler.removeCallbacks(showIntroTask);
        super.onPause();
    }
}
