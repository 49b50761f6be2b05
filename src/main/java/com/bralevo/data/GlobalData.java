/*
 * Process-wide singleton, created when the class loads, that hands out the shared AppInfoUtil
 * instance.
 */
package com.bralevo.data;

import com.bralevo.lib.util.AppInfoUtil;

public class GlobalData {
    private static final GlobalData INSTANCE = new GlobalData();

    public static GlobalData getInstance() {
        return INSTANCE;
    }

    public AppInfoUtil getAppInfoUtil() {
        return AppInfoUtil.getInstance();
    }
}
