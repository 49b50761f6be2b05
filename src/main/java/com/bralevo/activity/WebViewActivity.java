package com.bralevo.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.ntsshop.gouyouhui.R;

/**
 * A web page under a title bar; the extras title and url say which.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ((TextView) findView(R.id.web_title)).setText(getIntent().getStringExtra("title"));
        ((WebView) findView(R.id.web_view)).loadUrl(getIntent().getStringExtra("url"));
    }
}
