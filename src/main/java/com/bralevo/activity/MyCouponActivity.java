package com.bralevo.activity;

import android.os.Bundle;

import com.ntsshop.gouyouhui.R;

/**
 * 我的卡券: its content lies outside this code.
 */
public class MyCouponActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
    }
}
