/*
 * Screen that only inflates activity_manager_store_login after BaseActivity's setup; it reads no
 * input and makes no request.
 */
package com.bralevo.activity.manager;

import android.os.Bundle;

import com.bralevo.activity.BaseActivity;
import com.ntsshop.gouyouhui.R;

/**
 * 管理员登录: its content lies outside this code.
 */
public class ManagerStoreLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_store_login);
    }
}
