/*
 * Lazily created singleton that reads the host_url and package_id string resources through
 * BaseApplication.appContext on each call, so the Application must already be created.
 */
package com.bralevo.lib.util;

import com.bralevo.lib.BaseApplication;
import com.ntsshop.gouyouhui.R;

/**
 * The backend host and this app's id, from string resources.
 */
public class AppInfoUtil {
    private static AppInfoUtil instance;

    /**
     * synchronized so that two threads can't both create an instance.
     */
    public static synchronized AppInfoUtil getInstance() {
        if (instance == null) {
            instance = new AppInfoUtil();
        }
        return instance;
    }

    public String getHostUrl() {
        return BaseApplication.appContext.getString(R.string.host_url);
    }

    public String getPackageId() {
        return BaseApplication.appContext.getString(R.string.package_id);
    }
}
