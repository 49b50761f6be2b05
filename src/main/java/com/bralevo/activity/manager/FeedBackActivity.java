/*
 * Screen that only inflates activity_feed_back after BaseActivity's setup; it takes no extras and
 * starts no requests.
 */
package com.bralevo.activity.manager;

import android.os.Bundle;

import com.bralevo.activity.BaseActivity;
import com.ntsshop.gouyouhui.R;

/**
 * 意见反馈: its content lies outside this code.
 */
public class FeedBackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
    }
}
