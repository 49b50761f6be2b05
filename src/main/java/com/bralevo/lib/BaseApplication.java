/*
 * Application that publishes itself as appContext in onCreate; before that, appContext is null.
 */
package com.bralevo.lib;

import android.app.Application;
import android.content.Context;

public class BaseApplication extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }
}
