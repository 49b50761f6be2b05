package com.bralevo.data.cache;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.bralevo.data.bean.UserInfo;
import com.bralevo.lib.BaseApplication;
import com.bralevo.lib.http.HttpCallBackListener;
import com.bralevo.lib.http.HttpRequest;
import com.bralevo.lib.http.HttpResult;

import java.util.HashMap;

/**
 * The signed-in user: account and password from the SharedPreferences "user" (keys account and
 * password, left there by the sign-in), and the user info the backend last answered for them.
 */
public class UserDataCache {
    private static final UserDataCache SINGLE = new UserDataCache();
    private UserInfo userInfo = new UserInfo();

    public static UserDataCache getSingle() {
        return SINGLE;
    }

    private SharedPreferences preferences() {
        return BaseApplication.appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public String getAccount() {
        return preferences().getString("account", "");
    }

    public String getPassword() {
        return preferences().getString("password", "");
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Asks the backend for the user's info; a refused request leaves it empty.
     */
    public void refreshData(Activity activity) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", getAccount());
        params.put("password", getPassword());
        HttpRequest.getSingle().post("user/info", params, UserInfo.class, new HttpCallBackListener<UserInfo>() {
            @Override
            public void onBack(HttpResult<UserInfo> result) {
                userInfo = result.getErrcode() == 0 && result.getData() != null ? result.getData() : new UserInfo();
            }
        });
    }
}
