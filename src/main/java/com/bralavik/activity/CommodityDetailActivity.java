package com.bralavik.activity;

import android.os.Bundle;

import com.bralevo.activity.BaseActivity;
import com.ntsshop.gouyouhui.R;

/**
 * 商品详情: opened with the extra item_id; its content lies outside this code.
 */
public class CommodityDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_detail);
    }
}
