/*
 * Horizontal bar of three equal-width labels built from CHOICES, with the chosen label in red. A
 * tap works out the direction from the tapped entry and the previous state. It then moves the
 * highlight and passes the entry's field and that direction to the callback.
 */
package com.bralevo.wongxd.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The sort bar: 综合, 销量 (sales, desc) and 价格 (old_price, asc; tapped again it flips). Each tap
 * calls back with the field and direction.
 */
public class Sort extends LinearLayout implements View.OnClickListener {

    public interface Callback {
        void onCall(String field, String direction);
    }

    /**
     * Each row holds a label, a field and a default direction, which onClick reads by position.
     */
    private static final String[][] CHOICES = {{"综合", "", ""}, {"销量", "sales", "desc"}, {"价格", "old_price", "asc"}};
    private Callback lis;
    private TextView chosen;
    private String direction = "";

    public Sort(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (String[] choice : CHOICES) {
            TextView text = new TextView(context);
            text.setText(choice[0]);
            // The whole row is kept as the tag so that onClick can tell which choice was tapped.
            text.setTag(choice);
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, 24, 0, 24);
            text.setTextColor(Color.DKGRAY);
            text.setOnClickListener(this);
            addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // The first choice starts selected, but no callback fires for it.
        chosen = (TextView) getChildAt(0);
        chosen.setTextColor(Color.RED);
    }

    public void setLis(Callback lis) {
        this.lis = lis;
    }

    @Override
    public void onClick(View v) {
        String[] choice = (String[]) v.getTag();
        // Flips only on a repeat tap of 价格 after asc. For example, tapping 价格 three times gives
        // asc, desc, asc, and tapping 价格 after another choice always starts at asc.
        direction = v == chosen && "old_price".equals(choice[1]) && "asc".equals(direction) ? "desc" : choice[2];
        chosen.setTextColor(Color.DKGRAY);
        chosen = (TextView) v;
        chosen.setTextColor(Color.RED);
        // A tap before setLis updates the bar but reports to no one.
        if (lis != null) {
            lis.onCall(choice[1], direction);
        }
    }
}
