/*
 * Screen that only inflates activity_exchange_zones after BaseActivity's setup; it reads no extras
 * and makes no requests.
 */
package com.exchangezone.activity;

import android.os.Bundle;

import com.bralevo.activity.BaseActivity;
import com.ntsshop.gouyouhui.R;

/**
 * 金币商城: its content lies outside this code.
 */
public class ExchangeZonesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_zones);
    }
}
