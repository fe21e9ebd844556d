/*
 * At process start, applies the locale override and registers notification channels once. The
 * override is reapplied on every configuration change.
 */
package com.draverio.app;

import android.app.Application;
import android.content.res.Configuration;

import app.menu.AppUtils;

public class WeTalkApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.applyLatinNumerals(this);
        WeTalkMessagingService.createNotificationChannels(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppUtils.applyLatinNumerals(this);
    }
}
