/*
 * Base for the app's screens: after onCreate it keeps the activity itself in context, and findView
 * is a shorthand for findViewById.
 */
package com.bralevo.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class BaseActivity extends AppCompatActivity {
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    public View findView(int id) {
        return findViewById(id);
    }
}
