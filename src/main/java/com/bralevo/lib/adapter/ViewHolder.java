/*
 * Caches a row's child views so that repeated binding skips findViewById. get either inflates a
 * new row and tags it with a new holder, or returns the holder already tagged on a recycled row.
 * getView looks up each id once and remembers the result, and each setter casts that view to the
 * type it needs.
 */
package com.bralevo.lib.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    private ViewHolder(View convertView) {
        this.convertView = convertView;
        // The tag is how get finds this holder again when the list recycles the row.
        convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            // attachToRoot is false because the adapter view adds the row itself; parent still
            // supplies the layout params.
            return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        }
        // layoutId is ignored for a recycled row, so every row of one adapter must use the same
        // layout.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            // An id that is not found is cached as null, so it is looked up again on the next
            // call.
            views.put(viewId, view);
        }
        return view;
    }

    public void setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public void setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
    }

    /**
     * Loads the image at url with Glide.
     */
    public void setImageResource(Context context, int viewId, String url) {
        // Glide.with(context) ties the load to that context's lifecycle.
        Glide.with(context).load(url).into((ImageView) getView(viewId));
    }
}
