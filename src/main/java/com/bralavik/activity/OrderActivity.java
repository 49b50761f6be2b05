/*
 * Screen that only inflates the activity_order layout on top of BaseActivity's setup; it reads no
 * extras and loads no data.
 */
package com.bralavik.activity;

import android.os.Bundle;

import com.bralevo.activity.BaseActivity;
import com.ntsshop.gouyouhui.R;

/**
 * 我的订单: its content lies outside this code.
 */
public class OrderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
    }
}
