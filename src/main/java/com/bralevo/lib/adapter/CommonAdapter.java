/*
 * Base adapter for list and grid views. getView reuses or inflates a row through ViewHolder, then
 * passes the row and its item to a subclass's convert. The list is held by reference, so changes
 * to it appear after notifyDataSetChanged.
 */
package com.bralevo.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Binds each item of a list to a view of layoutId. With withPosition, getView calls
 * convert(h, item, position); otherwise convert(h, item).
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> list;
    private final int layoutId;
    /**
     * Chooses which convert getView calls. The three-argument convert is empty here, so a subclass
     * that passes true must override it or its rows are not filled in.
     */
    private final boolean withPosition;

    public CommonAdapter(Context context, List<T> list, int layoutId, boolean withPosition) {
        this.context = context;
        this.list = list;
        this.layoutId = layoutId;
        this.withPosition = withPosition;
    }

    @Override
    public int getCount() {
        // A null list throws here, so an adapter with no rows needs an empty list.
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder h = ViewHolder.get(context, convertView, parent, layoutId);
        if (withPosition) {
            convert(h, getItem(position), position);
        } else {
            convert(h, getItem(position));
        }
        // The holder's root view, which is the recycled convertView when one was passed in.
        return h.getConvertView();
    }

    public void convert(ViewHolder h, T item, int position) {
    }

    public abstract void convert(ViewHolder h, T item);
}
